package com.selroria.core.contact.harvest.impl;

import com.selroria.common.crypto.CipherException;
import com.selroria.core.account.ContactKey;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.model.Contact;
import com.selroria.core.model.ContactRecord;
import com.selroria.core.model.Enrolment;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.model.contactfield.IContactField;
import com.selroria.core.value.FullNameParticulars;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.enrolment.EnrolmentStorage;
import com.selroria.wsclient.invitation.InvitationRequest;
import com.xynk.server.messaging.exception.MessagingException;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This service is to send out Selroria invitation.
 *
 */
public class SelroriaInvitationService {

  public void sendInvitationToField(Collection aSenders,
                                    IContactField aField, String aValue,
                                    String aCustomMessage) {

    ResolvedSender sender = resolveSender(aSenders);
    // resolveSender throws instead of returning without an item or key, so this only restates that
    // and runs only with assertions enabled.
    assert sender != null &&sender.contactItem != null && sender.identityKey != null;

    List recipientUris = Collections.singletonList("identity://" + aField.getIdentifier() + "/" + aValue);

    dispatchInvitation(sender.contactItem.getIdentityURI(), sender.name, (String[])recipientUris.toArray(new String[0]), new String[] { aValue }, aCustomMessage, sender.identityKey);

  }// sendInvitationToField()


  public void sendInvitationToItem(Collection aSenders,
      IContactDetailItem recipientItem, String aCustomMessage) {

    Collection items =  Collections.singletonList(recipientItem);
    sendInvitationToItems(aSenders, items, aCustomMessage);

  }//sendInvitationToItem()

  /**
   * Sends out an invitation message to one or more <code>ContactItem</code>s.
   *
   * @param aSenders
   *    The senders, of which the first one is used
   * @param recipientItems
   *    The <code>ContactItem</code>s of the recipients
   * @param aCustomMessage
   *    The message sent along with the invitation
   */
  public void sendInvitationToItems(Collection aSenders,
      Collection recipientItems, String aCustomMessage) {
    assert recipientItems!=null;

    ResolvedSender sender = resolveSender(aSenders);
    assert sender != null && sender.contactItem != null && sender.identityKey != null;

    // The two lists stay index-aligned: name i belongs to URI i. A name is null when the contact
    // has no full-name item.
    List recipientUris = new ArrayList(recipientItems.size());
    List recipientNames = new ArrayList(recipientItems.size());
    for (Iterator iter = recipientItems.iterator(); iter.hasNext();) {
      IContactDetailItem item = (IContactDetailItem) iter.next();
      String fullName = getFullName(item.getContact());
      recipientUris.add(item.getIdentityURI());
      recipientNames.add(fullName);
    }

    dispatchInvitation(sender.contactItem.getIdentityURI(), sender.name, (String[])recipientUris.toArray(new String[recipientUris.size()]), (String[])recipientNames.toArray(new String[recipientNames.size()]), aCustomMessage, sender.identityKey);

  }// sendInvitationToItems()


  /**
   * Returns the display value of the first FullNameParticulars item, or null when there is none.
   */
  private String getFullName(ContactRecord aContact) {
    String result = null;
    Collection items = aContact.getItems();
    for (Iterator iter = items.iterator(); iter.hasNext();) {
      IContactDetailItem item = (IContactDetailItem) iter.next();
      if (item.getData() instanceof FullNameParticulars) {
        result = item.getData().getDisplayValue();
        break;
      }
    }
    return result;
  }// getFullName()

  /**
   * Resolves the sender from the first entry of the given collection.
   * @param aSenders the senders
   * @return <code>ResolvedSender</code> of the sender.
	 */
  private ResolvedSender resolveSender(Collection aSenders) {
    Object sender = null;
    IContactDetailItem senderItem = null;
    String senderName = null;
    byte[] senderKey = null;

    ContactKey senderContactKey = null;
    // Only the first sender key is used; with a null or empty collection the key stays null, and
    // so do the sender contact and its item.
    if (aSenders != null && !aSenders.isEmpty()) {
      senderContactKey  = (ContactKey) aSenders.iterator().next();
    }
    ContactRecord senderContact = senderContactKey == null ? null : ContactHelper.getContactOrSelfById(senderContactKey.getContactId());
    // The user's own contact (the self contact) is no Contact: its first enrolled item is used.
    IContactDetailItem item = senderContact instanceof Contact ? ContactHelper.getPrimaryDetailItem((Contact) senderContact)
        : senderContact == null ? null : getEnrolledItem(senderContact);
    senderKey = getSenderKey(item);
    senderName = senderContact == null ? null : ContactHelper.getFullDisplayName(senderContact);


    // Nothing is sent when no primary item or no enrolment identity key was found.
    if (item == null || senderKey == null) {
      throw new RuntimeException("No verified sender id is found");
    }//if
    return new ResolvedSender(item, senderName, senderKey);
  }//resolveSender()

  /** The first item of the contact that holds an enrolment, or null. */
  private IContactDetailItem getEnrolledItem(ContactRecord aContact) {
    for (Iterator iter = aContact.getItems().iterator(); iter.hasNext();) {
      IContactDetailItem item = (IContactDetailItem) iter.next();
      if (item.getEnrolment() != null) {
        return item;
      }
    }
    return null;
  }

  /**
   * Returns null when the item or its enrolment is missing; otherwise the encoded identity key (the
   * public key of the enrolment's keyset) loaded from the enrolment storage.
   */
  private byte[] getSenderKey(IContactDetailItem aContactItem) {
    byte[] key = null;
    if (aContactItem == null) {
      return null;
    }
    Enrolment enrolment = aContactItem.getEnrolment();
    if (enrolment == null) {
      return null;
    }
    
    EnrolmentStorage enrolmentStorage = (EnrolmentStorage) StorageLocator
    .getStorage("EnrolmentStorage");
    key = enrolmentStorage.getEnrolment(enrolment.getId(), true).getKeyset().getPublicKey();
    
    return key;
  }//getSenderKey()

  /**
   * The listed send exceptions are passed to the caller wrapped in a RuntimeException; the info log
   * line is written only after send() returns.
   */
  private void dispatchInvitation(String senderUri, String senderName, String[] recipientUris, String[] recipientNames, String message, byte[] senderKey) {
    try {
      new InvitationRequest(senderUri, senderName, recipientUris, recipientNames, message, senderKey).send();
      Logger.getLogger(SelroriaInvitationService.class).info("Selroria invitation sent to " + Arrays.toString(recipientUris));
    }
    catch (MessagingException e){
      throw new RuntimeException("Selroria invitation could not be sent", e);
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException("Selroria invitation could not be sent", e);
    } catch (IllegalArgumentException e) {
    	throw new RuntimeException("Selroria invitation could not be sent", e);
    } catch (RemoteException e) {
    	throw new RuntimeException("Selroria invitation could not be sent", e);
    } catch (CipherException e) {
    	throw new RuntimeException("Selroria invitation could not be sent", e);
    }
  }


}// SelroriaInvitationService
