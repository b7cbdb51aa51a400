package com.selroria.core.identiset2;

import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.audience.Audience;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.identiset.Identiset;
import com.selroria.core.identiset.impl.IdentitySet;
import com.selroria.core.identiset.impl.PersonaCardBuilder;
import com.selroria.core.model.Contact;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.timedservice.impl.AbstractTimedService;
import com.selroria.wsclient.invitation.InvitationRequest;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Sends contacts the identisets that the user shares with them, as an invitation through the
 * invitation web service: the persona cards of the audiences' identisets, from the sender identity of
 * the first audience (the default sender without an audience, whose empty set withdraws what was
 * shared), to the contact's communication identities. A send that fails is kept in the identiset
 * exchange queue, and each run sends again the entries older than {@link #TIMEOUT_MILLIS}.
 */
public class IdentisetServiceImpl extends AbstractTimedService implements IdentisetService {

	private static final Logger logger = Logger.getLogger(IdentisetServiceImpl.class);

	public IdentisetServiceImpl() {
		setServiceId(SERVICE_ID);
	}

	/**
	 * @return whether the sender identity has an active enrolment
	 */
	public boolean isRegistered(String senderUid) {
		return ContactHelper.findEnrolmentByIdentity(senderUid) != null;
	}

	public void sendInvitation(String uid, String invitationToken, Contact contact) {
		sendInvitations(uid, invitationToken, Collections.singletonList(contact));
	}

	/**
	 * Each contact gets the identisets of the audiences it belongs to.
	 */
	public void sendInvitations(String uid, String invitationToken, Collection contacts) {
		for (Iterator i = contacts.iterator(); i.hasNext();) {
			Contact contact = (Contact) i.next();
			sendOrQueue(contact, ContactHelper.getAudiencesOf(contact));
		}
	}

	public void sendInvitationWithFilter(String uid, String invitationToken, Contact contact, Audience audience) {
		sendInvitationsToAudiences(uid, invitationToken, Collections.singletonList(contact),
				Collections.singletonList(audience));
	}

	public void sendInvitationsWithFilter(String uid, String invitationToken, Collection contacts, Audience audience) {
		sendInvitationsToAudiences(uid, invitationToken, contacts, Collections.singletonList(audience));
	}

	/**
	 * Each contact gets the identisets of the given audiences only.
	 */
	public void sendInvitationsToAudiences(String uid, String invitationToken, Collection contacts, Collection audiences) {
		for (Iterator i = contacts.iterator(); i.hasNext();) {
			sendOrQueue((Contact) i.next(), audiences);
		}
	}

	public void sendInvitationsBatch(String uid, String invitationToken, Collection contacts, Collection audiences,
			boolean withFilters) {
		logger.info("Sending identisets to " + contacts.size() + " contacts for " + invitationToken);
		if (withFilters) {
			sendInvitationsToAudiences(uid, invitationToken, contacts, audiences);
		} else {
			sendInvitations(uid, invitationToken, contacts);
		}
	}

	/**
	 * Sends again the queued entries older than TIMEOUT_MILLIS; those sent leave the queue.
	 */
	public void run() {
		IdentisetExchangeStorage queue = getQueue();
		for (Iterator i = queue.getAllEntries().iterator(); i.hasNext();) {
			IdentisetEntry entry = (IdentisetEntry) i.next();
			if (send(entry.getContact(), entry.getAudiences())) {
				queue.removeEntry(entry);
			}
		}
	}

	private void sendOrQueue(Contact contact, Collection audiences) {
		if (!send(contact, audiences)) {
			getQueue().createEntry(contact, audiences);
		}
	}

	private static IdentisetExchangeStorage getQueue() {
		return (IdentisetExchangeStorage) StorageLocator.getStorage(IdentisetExchangeStorage.STORAGE_NAME);
	}

	/**
	 * @return false when the invitation could not be sent; true when it was, or when the contact has
	 *         no communication identity to send it to
	 */
	private static boolean send(Contact contact, Collection audiences) {
		List uris = new ArrayList();
		List names = new ArrayList();
		for (Iterator i = contact.getItems().iterator(); i.hasNext();) {
			IContactDetailItem item = (IContactDetailItem) i.next();
			if (item.getIdentity() != null && item.isCommunicationsId()) {
				uris.add(item.getIdentityURI());
				names.add(ContactHelper.getFullDisplayName(contact));
			}
		}
		if (uris.isEmpty()) {
			logger.info(contact + " has no identity to send identisets to");
			return true;
		}
		try {
			Audience first = audiences.isEmpty() ? null : (Audience) audiences.iterator().next();
			IContactDetailItem sender = ContactHelper.getSelfContact().getItemById(ContactHelper.getSenderId(first));
			IdentitySet identitySet = new IdentitySet();
			for (Iterator i = audiences.iterator(); i.hasNext();) {
				for (Iterator j = ((Audience) i.next()).getIdentisets().iterator(); j.hasNext();) {
					new PersonaCardBuilder().createPersonaCard(identitySet, (Identiset) j.next());
				}
			}
			byte[] senderKey = sender == null || sender.getEnrolment() == null ? null
					: ContactHelper.getEnrolmentStorage().getEnrolment(sender.getEnrolment().getId(), true)
							.getKeyset().getPublicKey();
			new InvitationRequest(sender == null ? null : sender.getIdentityURI(), ContactHelper.getSenderName(first),
					(String[]) uris.toArray(new String[uris.size()]), (String[]) names.toArray(new String[names.size()]),
					Base64.getEncoder().encodeToString(identitySet.encode()), senderKey).send();
			return true;
		} catch (Exception e) {
			logger.warn("Cannot send identisets to " + contact + ", queued: " + e.getMessage());
			return false;
		}
	}
}
