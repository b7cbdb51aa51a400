package com.selroria.core.enrolment.publish;

import com.selroria.common.crypto.CryptoCallback;
import com.selroria.common.crypto.Keyset;

/**
 * Signs the DHT's publish request for a listing with the private key of the enrolment's keyset,
 * so that only the owner of the keyset can store or replace the listing.
 */
class PublishCallback implements CryptoCallback {

	final EnrolmentPublisher owner;
	private final Keyset keyset;

	PublishCallback(EnrolmentPublisher owner, Keyset keyset) {
		this.owner = owner;
		this.keyset = keyset;
	}

	public byte[] sign(byte[] data) {
		return owner.crypto.sign(keyset.getPrivateKey(), data);
	}
}
