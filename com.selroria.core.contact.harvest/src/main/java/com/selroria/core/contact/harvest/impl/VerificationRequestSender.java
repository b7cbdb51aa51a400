package com.selroria.core.contact.harvest.impl;

import com.selroria.common.FromInformation;
import com.selroria.common.dht.bp.DhtNodeAddress;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.contact.ContactVerification;
import com.selroria.core.message.DestinationSet;
import com.selroria.core.message.impl.ListingMessageDestination;
import com.selroria.core.message.impl.MessageDestinationSet;
import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.IMessageModel.MessageDirection;
import com.selroria.core.messagebox.model.impl.SecureMessagePayload;
import com.selroria.core.messagebox.service.impl.MessageBoxManager;

import java.util.Collection;

/**
 * Sends out a verification request to a listing.
 *
 */
public class VerificationRequestSender {

        /**
         * Same as sendVerificationRequestTo with a null identity URI.
         */
        public static void sendVerificationRequest(DhtNodeAddress address, String listingId, Collection recipients, String signedSip) {
                sendVerificationRequestTo(null, address, listingId, recipients, signedSip);
        }// sendVerificationRequest()

        /**
         * Sends a ContactVerification request for the identity theIdentityURI to the node of the
         * listing: recipients are the audiences the request is made for (they give the from
         * information), signedSip the id of the request.
         */
        public static void sendVerificationRequestTo(String theIdentityURI, DhtNodeAddress address, String listingId, Collection recipients, String signedSip) {
          FromInformation from = ContactHelper.buildFromInformation(null, recipients);
          SecureMessagePayload payload = new SecureMessagePayload();
          payload.setTextMessage(ContactVerification.build(theIdentityURI, address, listingId, recipients, signedSip));

          // The destination string is this single listing destination rendered by
          // MessageDestinationSet.toString().
          ListingMessageDestination dest = new ListingMessageDestination(address, listingId);
          DestinationSet destinations =  new MessageDestinationSet();
          destinations.addDestination(dest);
          String to = destinations.toString();

          // The payload is set after createMessage and before processMessage, so the message goes out
          // carrying the verification content.
          IMessageModel message = MessageBoxManager.getInstance().createMessageWithContent("selroria-schema://verification_request_message", from.toXml(), to, MessageDirection.OUTGOING);
          message.setPayloadObject(payload);
          MessageBoxManager.getInstance().processMessage(message);

        }// sendVerificationRequestTo()

}
