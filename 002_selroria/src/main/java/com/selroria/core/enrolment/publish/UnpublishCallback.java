package com.selroria.core.enrolment.publish;

import com.selroria.common.crypto.CryptoCallback;
import com.selroria.common.crypto.Keyset;

/**
 * Signs the DHT's unpublish request for a listing with the private key of the enrolment's keyset,
 * so that only the owner of the keyset can remove the listing.
 */
class UnpublishCallback implements CryptoCallback {

	final EnrolmentPublisher owner;
	private final Keyset keyset;

	UnpublishCallback(EnrolmentPublisher owner, Keyset keyset) {
		this.owner = owner;
		this.keyset = keyset;
	}

	public byte[] sign(byte[] data) {
		return owner.crypto.sign(keyset.getPrivateKey(), data);
	}
}
