package com.selroria.core.enrolment.publish;

import com.selroria.common.dht.bp.Listing;

/**
 * A listing waiting to be removed from the DHT, with the callback that signs its removal. The
 * publisher's run() takes these from its queue and puts back the ones that fail.
 */
class PendingUnpublish {

	final Listing listing;
	final UnpublishCallback callback;

	PendingUnpublish(Listing listing, UnpublishCallback callback) {
		this.listing = listing;
		this.callback = callback;
	}
}
