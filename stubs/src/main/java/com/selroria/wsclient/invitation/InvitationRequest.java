// Stand-in for the maker's invitation web service client (com.selroria.wsclient.invitation). No
// server is contacted: send() checks the request as the server would, encodes it, logs that the
// stand-in took it, and keeps it in this process's record of sent invitations.
package com.selroria.wsclient.invitation;

import com.xynk.server.messaging.exception.MessagingException;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class InvitationRequest {

    private static final Logger logger = Logger.getLogger(InvitationRequest.class);

    private static final List sent = Collections.synchronizedList(new ArrayList());

    private final String senderUri;
    private final String senderName;
    private final String[] recipientUris;
    private final String[] recipientNames;
    private final String message;
    private final byte[] senderKey;

    /**
     * @param senderUri the identity URI of the sender
     * @param senderName the sender's display name
     * @param recipientUris the identity URIs invited
     * @param recipientNames the recipients' names, index-aligned with the URIs
     * @param message the sender's own text sent along
     * @param senderKey the sender's encoded identity key
     */
    public InvitationRequest(String senderUri, String senderName, String[] recipientUris,
            String[] recipientNames, String message, byte[] senderKey) {
        this.senderUri = senderUri;
        this.senderName = senderName;
        this.recipientUris = recipientUris;
        this.recipientNames = recipientNames;
        this.message = message;
        this.senderKey = senderKey;
    }

    public void send() throws MessagingException, UnsupportedEncodingException, RemoteException {
        if (senderUri == null || senderKey == null) {
            throw new MessagingException("Invitation has no verified sender");
        }
        if (recipientUris == null || recipientUris.length == 0) {
            throw new MessagingException("Invitation has no recipient");
        }
        if (recipientNames != null && recipientNames.length != recipientUris.length) {
            throw new IllegalArgumentException("Recipient names and URIs differ in number");
        }
        byte[] text = (message == null ? "" : message).getBytes("UTF-8");
        sent.add(this);
        logger.info("Invitation stand-in (no server contacted) took an invitation from " + senderName + " <"
                + senderUri + "> to " + Arrays.toString(recipientUris) + ", " + text.length + " bytes of text");
    }

    /** The invitations sent in this process, oldest first: what the stand-in server received. */
    public static List getSent() {
        synchronized (sent) {
            return new ArrayList(sent);
        }
    }

    public String getSenderUri() {
        return senderUri;
    }

    public String[] getRecipientUris() {
        return recipientUris;
    }

    public String getMessage() {
        return message;
    }
}
