/*
 * Holds a pending identity in memory: a random token, an identity string, certificate and key
 * bytes, a contact detail item id, a timestamp and a database id. Accessors pair crosswise with
 * fields: setIdentity writes the token that getIdentityKey returns, setIdentityKey writes the
 * identity that getIdentity returns, and getType returns the contact detail item id.
 * fromDetailItem builds an instance from a contact detail item and its enrolment.
 */
package com.selroria.core.identity.model;

import com.selroria.common.crypto.CryptoProvider;
import com.selroria.common.util.RandomUtil;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.pending.PendingIdentity;
import com.selroria.core.model.Enrolment;
import com.selroria.core.model.IContactDetailItem;

import java.security.KeyPair;
import java.util.Calendar;

public class IdentityImpl implements PendingIdentity {

	private String token;
	private String identity;
	private byte[] certificate;
	private byte[] publicKey;
	private byte[] privateKey;
	private int contactDetailItemId;
	private long timestamp;
	private int id;
	
	public IdentityImpl() {
		this(null);
	}
	
	/**
	 * Each instance starts with a fresh token from reset and the current time in milliseconds as
	 * its timestamp.
	 */
	public IdentityImpl(String identity) {
		this.reset();
		this.setTimestamp( Calendar.getInstance().getTimeInMillis() );
		this.identity = identity;
	}
	
	@Override
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public void setTimestamp(long instant) {
		this.timestamp = instant;
	}

	@Override
	public int getType() {
		return this.contactDetailItemId;
	}

	@Override
	public void setContactDetailItemId(int id) {
		this.contactDetailItemId = id;
	}

	@Override
	public byte[] getCertificate() {
		return this.certificate;
	}
	
	@Override
	public void setCertificate(byte[] certificate) {
		this.certificate = certificate;
	}

	/**
	 * Private key bytes go to the signature field and public ones to the encrypted key field;
	 * getKeyPair reads the same two fields back.
	 */
	@Override
	public void setKeyPair(KeyPair keyPair) {
		CryptoProvider cp = CryptoProvider.getInstance();
		this.setSignature(cp.getPrivateKeyBytes(keyPair));
		this.setEncryptedKey(cp.getPublicKeyBytes(keyPair));
	}

	@Override
	public KeyPair getKeyPair() {
		return CryptoProvider.getInstance().createKeyPair(this.publicKey, this.privateKey);
	}

	@Override
	public String getIdentity() {
		return this.identity;
	}

	@Override
	public String getIdentityKey() {
		return this.token;
	}
	
	/**
	 * Returns null for anything that is not an IContactDetailItem; without an enrolment the key
	 * and certificate fields stay null.
	 */
	public static IdentityImpl fromDetailItem(Object o) {
		IdentityImpl id = null;
		if (o instanceof IContactDetailItem) {
			IContactDetailItem item = (IContactDetailItem) o;
			id = new IdentityImpl(item.getIdentityURI());
			id.setContactDetailItemId(item.getId());
			Enrolment enrolment = item.getEnrolment();
			if (enrolment != null) {
				// The enrolment is fetched again from storage by id, and its keyset supplies the
				// certificate and both keys.
				Enrolment enr = ContactHelper.getEnrolmentStorage().getEnrolment(enrolment.getId(), true);
				id.setCertificate(enr.getKeyset().getCertificate());
				id.setSignature(enr.getKeyset().getPrivateKey());
				id.setEncryptedKey(enr.getKeyset().getPublicKey());
			}
		}
		return id;
	}

	@Override
	public byte[] getSignature() {
		return this.privateKey;
	}

	@Override
	public void setSignature(byte[] signature) {
		this.privateKey = signature;
	}

	@Override
	public byte[] getEncryptedKey() {
		return this.publicKey;
	}

	@Override
	public void setEncryptedKey(byte[] encriptedKey) {
		this.publicKey = encriptedKey;
	}

	@Override
	public void reset() {
		this.token = RandomUtil.generateStringToken();
	}

	@Override
	public void setIdentity(String token) {
		this.token = token;
	}

	@Override
	public int getId() {
		return this.id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public void setIdentityKey(String identity) {
		this.identity = identity;
	}
	
}
