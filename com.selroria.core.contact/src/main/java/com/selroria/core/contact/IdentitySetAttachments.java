package com.selroria.core.contact;

import com.selroria.common.dht.bp.Listing;
import com.selroria.core.identiset.impl.IdentitySet;

/**
 * Attaches identity sets (the signed persona cards of an identity) to the listings that publish
 * the identity.
 */
public final class IdentitySetAttachments {

	/**
	 * The attachment name is this prefix followed by the identity URI (without "identity://").
	 */
	public static final String ATTACHMENT_PREFIX = "identitySet:";

	private IdentitySetAttachments() {
	}

	/**
	 * Sets the identity set as the listing's attachment for the identity, replacing an earlier one.
	 */
	public static void attachIdentitySet(Listing listing, IdentitySet identitySet, String identityUri) {
		listing.setAttachment(ATTACHMENT_PREFIX + identityUri, identitySet);
	}
}
