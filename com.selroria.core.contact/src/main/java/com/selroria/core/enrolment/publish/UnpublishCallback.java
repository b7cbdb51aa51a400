package com.selroria.core.enrolment.publish;

import com.selroria.common.crypto.CryptoCallback;
import com.selroria.common.crypto.Keyset;

/**
 * Signs the DHT's unpublish request for a listing with the private key of the enrolment's keyset,
 * so that only the owner of the keyset can remove the listing. The key is taken when the unpublish
 * is queued: revoking an enrolment removes its keyset before the next run unpublishes.
 */
class UnpublishCallback implements CryptoCallback {

	final EnrolmentPublisher owner;
	private final byte[] privateKey;

	UnpublishCallback(EnrolmentPublisher owner, Keyset keyset) {
		this.owner = owner;
		this.privateKey = keyset.getPrivateKey();
	}

	public byte[] sign(byte[] data) {
		return owner.crypto.sign(privateKey, data);
	}
}
