package com.selroria.core.contact;

import com.selroria.common.dht.bp.DhtNodeAddress;
import com.selroria.core.audience.Audience;
import com.selroria.core.model.Contact;
import com.selroria.xstream.XStreamConnector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.UUID;

/**
 * A request to the node that published a listing for one of a contact's identities to confirm that
 * identity. It is sent as the text of a verification_request_message, in its XML form.
 */
public class ContactVerification {

	/**
	 * The identity asked to be confirmed, or null for the identity of the listing.
	 */
	private final String identityURI;

	/**
	 * The identity of the listing the request is sent to.
	 */
	private final String listingId;

	/**
	 * The id of the node that published the listing.
	 */
	private final String nodeId;

	/**
	 * The identities (URIs) the user is known by to the contact, one for each of the audiences the
	 * request is made for.
	 */
	private final Collection requesterIdentities;

	private final String requestId;

	private ContactVerification(String identityURI, String listingId, String nodeId,
			Collection requesterIdentities, String requestId) {
		this.identityURI = identityURI;
		this.listingId = listingId;
		this.nodeId = nodeId;
		this.requesterIdentities = requesterIdentities;
		this.requestId = requestId;
	}

	/**
	 * A new id for a request to verify the identities of the contact: the contact's id and a random
	 * part, so that each request can be told from the others.
	 */
	public static String forContact(Contact contact) {
		return contact.getId() + ":" + UUID.randomUUID();
	}

	/**
	 * The XML text of a verification request.
	 *
	 * @param identityURI the identity to confirm, or null for the identity of the listing
	 * @param address     the listing, as the address of the node that published it
	 * @param listingId   the identity of the listing
	 * @param audiences   the audiences (Audience) the request is made for
	 * @param requestId   the id of the request (see forContact)
	 */
	public static String build(String identityURI, DhtNodeAddress address, String listingId,
			Collection audiences, String requestId) {
		Collection requesters = new ArrayList();
		if (audiences != null) {
			for (Iterator i = audiences.iterator(); i.hasNext();) {
				requesters.add(((Audience) i.next()).getIdentityUri(false));
			}
		}
		ContactVerification request = new ContactVerification(identityURI, listingId,
				address.getNodeId(), requesters, requestId);
		return XStreamConnector.getInstance().toXml(request);
	}
}
