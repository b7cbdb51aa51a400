/*
 * Sends outgoing mailbox messages over the DHT and decodes incoming encrypted payloads. flush
 * walks the outbox and hands each message to dispatchMessage. That method reads the XML
 * destination set stored in the message's confidence field, resolves the recipient's listing and
 * encrypts a ContentMessage with the sender's keyset. It then sends the message directly to the
 * peer or, as a fallback, wraps it in an SFMessage encrypted for a store-and-forward node.
 * Per-message failure counts and queued contact items live in two id-keyed maps shared by the
 * send, retry and cleanup helpers.
 */
package com.selroria.core.messagebox.service.impl;

import com.selroria.common.BpStatus;
import com.selroria.common.FromInformation;
import com.selroria.common.IdentityEntry;
import com.selroria.common.certificate.CACertificateNotAvailableException;
import com.selroria.common.certificate.CertificateValidator;
import com.selroria.common.crypto.CipherException;
import com.selroria.common.crypto.CryptoProvider;
import com.selroria.common.crypto.DecryptionResult;
import com.selroria.common.crypto.Keyset;
import com.selroria.common.dht.DHTStatus;
import com.selroria.common.dht.IDHTAddress;
import com.selroria.common.dht.bp.Listing;
import com.selroria.common.dht.message.ContentMessage;
import com.selroria.common.dht.message.PeerMessagePayload;
import com.selroria.common.dht.message.SFMessage;
import com.selroria.common.nodeid.UnifiedID;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.common.util.CompressionUtil;
import com.selroria.common.util.Encoder;
import com.selroria.common.util.StringUtil;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.enrolment.EnrolmentStorage;
import com.selroria.core.endorsement.Endorsement;
import com.selroria.core.endorsement.EndorsementStorage;
import com.selroria.core.keyset.KeysetStorage;
import com.selroria.core.listing.ListingLookup;
import com.selroria.core.message.Destination;
import com.selroria.core.message.DestinationSet;
import com.selroria.core.message.impl.ContactMessageDestination;
import com.selroria.core.message.impl.ListingMessageDestination;
import com.selroria.core.message.impl.MessageDestinationSet;
import com.selroria.core.message.impl.PublishedMessageDestination;
import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.model.impl.UnableNotificationMessage;
import com.selroria.core.messagebox.service.MessageBoxManager;
import com.selroria.core.messagebox.service.MessageBoxService;
import com.selroria.core.messagebox.service.PrivateCredentialsNotFoundException;
import com.selroria.core.messagebox.service.PrivateCredentialsStorageException;
import com.selroria.core.messagebox.storage.DefaultMessageBoxStorage;
import com.selroria.core.model.Contact;
import com.selroria.core.model.Enrolment;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.timedservice.impl.AbstractTimedService;
import com.selroria.xstream.XStreamConnector;
import com.xynk.server.dht.config.model.SFInfo;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Sending only happens while the inherited status field is CONNECTED. Every path ends in one of
 * three outcomes: moving the message to the sent box, recording a failure through handleFailure,
 * or returning early so a later flush tries again.
 */
public class SFMessenger extends AbstractTimedService implements MessageBoxService {

    static final Logger logger = Logger.getLogger(SFMessenger.class);
    private final CryptoProvider cryptoService;
    private EnrolmentStorage enrolmentStorage;
    private KeysetStorage keysetStorage;
    private EndorsementStorage endorsementStorage;
    /**
     * Maps a message id to an Integer count of failed attempts. handleFailure increments the
     * count, and clearRetries drops it after a successful send.
     */
    private HashMap retryCounts;
    /**
     * Shared by handleFailure, which gives up after more than this many failures, and by
     * dispatchMessage, which queues a contact's items once for each of maxRetries - 1 passes.
     */
    int maxRetries = 10;
    /**
     * Maps a message id to the list of contact detail items still to try for that message. The
     * head of the list is the item in use, and advanceContactItem pops it.
     */
    private HashMap pendingContactItems;

    /**
     * Storages are resolved once through StorageLocator. If any lookup throws, the warning is
     * logged and that storage, along with any after it in the sequence, stays unset.
     */
    public SFMessenger() {
        setServiceId(SERVICE_ID);
        cryptoService = CryptoProvider.getInstance();
        try {
            enrolmentStorage = (EnrolmentStorage) StorageLocator.getStorage("EnrolmentStorage");
            keysetStorage = (KeysetStorage) StorageLocator.getStorage("KeysetStorage");
            endorsementStorage = (EndorsementStorage) StorageLocator.getStorage("EndorsementStorage");
        } catch (StorageException e) {
            logger.warn("Error", e);
        }
        retryCounts = new HashMap();
        pendingContactItems = new HashMap();
    }

    /**
     * Routes the payload by identity through the DHT. It returns false without trying when the DHT
     * is absent or not connected, and it also returns false when sendTo throws, in which case the
     * error is only logged.
     */
    private boolean sendDirect(String destIdentity, PeerMessagePayload payload) {
        boolean sent = false;
        if ((dht != null) && (dht.getStatus() == DHTStatus.CONNECTED)) {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder().append("sending ").append(payload.getMessageId()).append(" -> ").append(payload.getDestination()).toString());
            }
            try {
                dht.sendTo(destIdentity, payload);
                sent = true;
            } catch (Exception e) {
                logger.error("error occured, while sending a message directly", e);
            }
        }
        return sent;
    }

    /**
     * Sends the payload straight to the node id, host and port held in the store-and-forward info,
     * skipping identity routing. IO errors and interruptions are logged and reported as false.
     */
    private boolean sendViaSF(SFInfo sfInfo, PeerMessagePayload payload) {
        boolean sent = false;
        if ((dht != null) && (dht.getStatus() == DHTStatus.CONNECTED)) {
            try {
                dht.sendDirect(sfInfo.getNodeId(), sfInfo.getHostAddress(), sfInfo.getPort(), payload);
                sent = true;
            } catch (IOException e) {
                logger.error("error occured, while sending a message via SF", e);
            } catch (InterruptedException e) {
                logger.warn("Thread interrupted while sending a message via SF: " + e.getMessage());
            }
        }
        return sent;
    }

    /**
     * Sends to the network address of the recipient's current listing rather than routing by
     * identity. A listing counts only if it was published with a certificate that has the same
     * serial number as the given one.
     */
    private boolean sendDirectToListing(String destIdentity, byte[] cert, PeerMessagePayload payload) {
        boolean sent = false;
        if ((dht != null) && (dht.getStatus() == DHTStatus.CONNECTED)) {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder().append("sending ").append(payload.getMessageId()).append(" -> ").append(payload.getDestination()).toString());
            }
            try {
                // The serial number is the only part of the certificate used to match listings.
                BigInteger serialNumber = CryptoProvider.getInstance().parseCertificate(cert).getSerialNumber();

                // pick the newest listing published with the same certificate
                ListingLookup identity = new ListingLookup(null, destIdentity);
                Listing publishedListing = null;
                for (Listing pd : (Collection<Listing>) identity.getCertificates()) {
                    BigInteger serialNumberF = CryptoProvider.getInstance().parseCertificate(pd.getCertificate()).getSerialNumber();
                    // Among matching listings the latest timestamp wins. For example, if two
                    // listings match with timestamps 100 and 250, the one at 250 is used; listings
                    // with another serial are skipped whatever their age.
                    if ((serialNumberF.equals(serialNumber)) && ((publishedListing == null) || (pd.getTimestamp() > publishedListing.getTimestamp()))) {
                        publishedListing = pd;
                    }
                }

                // With no matching listing nothing is sent and the method falls through to return
                // false.
                if (publishedListing == null) {
                    logger.debug(new StringBuilder().append("cannot re-get a valid listing for for ListingDestination for ID:").append(destIdentity).toString());
                } else {
                    IDHTAddress address = publishedListing.getAddress();

                    String destNodeId = address.getUnifiedId().toString();
                    String hostAddress = address.getEndpoint().getHostAddress();
                    int port = address.getEndpoint().getPort();
                    // Any exception from parsing or sending is caught below and turns into a false
                    // result.
                    dht.sendDirect(destNodeId, hostAddress, port, payload);
                    return true;
                }
            } catch (Exception e) {
                logger.error("error occured, while sending a message directly", e);
            }
        }
        return sent;
    }

    /**
     * Entry point used by flush, which always permits the store-and-forward fallback.
     */
    public void storeMessage(IMessageModel msg) {
        if (this.status != DHTStatus.CONNECTED) {
            return;
        }
        dispatchMessage(msg, true);
    }

    /**
     * Picks a recipient from the destination set and routes the message. A contact destination
     * goes through its queued detail items, a listing destination goes directly with the
     * certificate it carries, and a published destination goes through a listing lookup. Anything
     * left unresolved counts as a failure.
     */
    public void dispatchMessage(IMessageModel msg, boolean allowSF) {
        if (this.status != DHTStatus.CONNECTED) {
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder().append("Attempt to send ").append(describeMessage(msg)).toString());
        }

        Contact contact = null;
        IContactDetailItem contactItem = null;
        String identityURI = null;

        String contactName = null;

        String destinationList = msg.getConfidence();
        MessageDestinationSet set = null;
        try {
            // The destination set is stored as XStream XML in the message's confidence field; a
            // decode error leaves set null and is treated as a failed attempt.
            set = (MessageDestinationSet) XStreamConnector.getInstance().fromXml(destinationList);
        } catch (Exception e) {
            logger.error("Unable to decode message destination", e);
        }
        if (set == null) {
            handleFailure(msg);
            return;
        }

        Destination dest = set.getDestination();
        if ((dest instanceof ContactMessageDestination)) {
            contact = ContactHelper.getContactById(((ContactMessageDestination) set.getDestination()).getId());
            // The status is checked again after the contact lookup. If the connection dropped in
            // the meantime, the message is left as it is for a later flush without counting a
            // failure.
            if (this.status != DHTStatus.CONNECTED) {
                return;
            }
            if (contact != null) {
                // On the first attempt for a message, the item is taken from the freshly fetched
                // list while the stored copy is queued. On later attempts the stored list, already
                // trimmed by advanceContactItem, is used.
                List listOfCI = (List) pendingContactItems.get(msg.getId());
                if (listOfCI == null) {
                    listOfCI = ContactHelper.getAllDetailItems(contact);

                    // queue the contact items once per remaining attempt
                    List listOfCI2 = new ArrayList();
                    // The loop runs for i = 1 to maxRetries - 1. With maxRetries 10 and a contact
                    // holding 2 items, the queue gets 9 copies of both, which is 18 entries in
                    // total.
                    for (int i = 1; i < maxRetries; i++) {
                        listOfCI2.addAll(listOfCI);
                    }
                    pendingContactItems.put(msg.getId(), listOfCI2);
                }
                // A contact with no detail items leaves contactItem null, so control reaches the
                // final else and the attempt counts as a failure.
                if (!listOfCI.isEmpty()) {
                    contactItem = (IContactDetailItem) listOfCI.get(0);
                }
                contactName = contact.getPersonalIdentifier();
            }

        } else if ((dest instanceof PublishedMessageDestination)) {
            identityURI = ((PublishedMessageDestination) set.getDestination()).getIdentityURI();
            contactName = identityURI;
        } else if ((dest instanceof ListingMessageDestination)) {
            identityURI = ((ListingMessageDestination) set.getDestination()).getIdentityURI();
            contactName = identityURI;
        }

        if (this.status != DHTStatus.CONNECTED) {
            return;
        }
        // A resolved contact item takes precedence. Otherwise the destination type decides, and
        // identityURI is only non-null here for published or listing destinations.
        if (contactItem != null) {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder().append("Send message to contact item ").append(contactItem.getId()).append(": ").append(contactItem.getIdentity()).toString());
            }
            sendToContactItem(contact, contactItem, msg);
        } else if ((dest instanceof ListingMessageDestination)) {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder().append("Send message to ").append(identityURI).toString());
            }
            // Listing destinations get exactly one direct attempt with the certificate embedded in
            // the destination, with no contact-item rotation and no store-and-forward fallback.
            if (sendContentMessage(identityURI, msg, new ByteArrayCertificate(((ListingMessageDestination) dest).getListingCertificate()), false) == SendStatus.SENT) {
                messageBoxService().moveMessage(msg, DefaultMessageBoxStorage.sentId);
                clearRetries(msg);
            } else {
                handleFailure(msg);
            }
        } else if (identityURI != null) {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder().append("Send message to ").append(identityURI).toString());
            }
            sendToIdentity(null, identityURI, msg);
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder().append("No contact item for ").append(describeMessage(msg)).append(" (Contact=").append(contactName).append(")").toString());
            }
            handleFailure(msg);
        }
    }

    /**
     * Contact items are addressed by their identity URI, with the owning contact passed along so
     * the lookup and item rotation can use it.
     */
    private void sendToContactItem(Contact contact, IContactDetailItem contactItem, IMessageModel msg) {
        sendToIdentity(contact, contactItem.getIdentityURI(), msg);
    }

    /**
     * Looks up the recipient's published listings and reports NOT_FOUND, UNAVAILABLE and ERROR as
     * a failed attempt. Any other status sends the message directly first; a NOT_SENT result then
     * either moves on to the next contact item or retries via store-and-forward.
     */
    private void sendToIdentity(Contact contact, String identityURI, IMessageModel msg) {
        String oldName = null;

        ListingLookup identity = new ListingLookup(contact, identityURI);
        BpStatus status = identity.getConfidence();
        if ((status == BpStatus.NOT_FOUND) || (status == BpStatus.UNAVAILABLE) || (status == BpStatus.ERROR)) {
            handleFailure(msg);
        } else {
            // Only the first listing returned by the lookup is used. This relies on at least one
            // being present whenever the status is not one of the three failure values.
            Listing publishedListing = (Listing) identity.getCertificates().iterator().next();

            // the destination carries the identity URI as display name while sending
            String destinationList = msg.getConfidence();
            // Before sending, the stored destination is rewritten so that both its identity URI
            // and its display name equal the URI being tried. This means the serialized message
            // carries that URI.
            if (destinationList != null) {
                DestinationSet envelope = (DestinationSet) XStreamConnector.getInstance().fromXml(destinationList);
                envelope.getDestination().setIdentityURI(identityURI);
                oldName = envelope.getDestination().getDisplayName();
                envelope.getDestination().setDisplayName(identityURI);
                msg.setConfidence(envelope.toString());
            }

            SendStatus sentStatus = sendWithListing(identityURI, msg, publishedListing, false);

            // After the send, only the display name is put back; the identity URI set above stays
            // in the stored destination.
            destinationList = msg.getConfidence();
            if (destinationList != null) {
                DestinationSet envelope = (DestinationSet) XStreamConnector.getInstance().fromXml(destinationList);
                envelope.getDestination().setDisplayName(oldName);
                msg.setConfidence(envelope.toString());
            }

            // UNABLE_TO_SEND covers missing sender data, keys or certificate, while NOT_SENT means
            // the message was built but the network send failed.
            switch (sentStatus) {
                case SENT:
                    messageBoxService().moveMessage(msg, DefaultMessageBoxStorage.sentId);
                    clearRetries(msg);
                    clearPendingContactItems(msg);
                    break;
                case NOT_SENT:
                    // When another contact item is queued, the method returns so the next flush
                    // tries that item; store-and-forward is only tried once the rotation reports
                    // nothing left.
                    if (advanceContactItem(msg, contact)) return;
                    // The store-and-forward attempt moves the message or records a failure on its
                    // own, so its result is not checked here.
                    sendWithListing(identityURI, msg, publishedListing, true);
                    break;
                case UNABLE_TO_SEND:
                    handleFailure(msg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The listing is wrapped as the certificate source handed to sendContentMessage, so the
     * recipient's certificate comes from the listing.
     */
    private SendStatus sendWithListing(String identityURI, IMessageModel msg, Listing publishedListing, boolean useSF) {
        return sendContentMessage(identityURI, msg, new DhtPeerCertificate(publishedListing, true), useSF);
    }

    /**
     * Builds and sends one encrypted ContentMessage. The sender's identity, enrolment and keyset
     * come from the message. If any of these or the recipient certificate is missing, the result
     * is UNABLE_TO_SEND; otherwise it is SENT or NOT_SENT depending on the network send.
     */
    private SendStatus sendContentMessage(String identityURI, IMessageModel msg, CertificateSource certificateSource, boolean useSF) {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder().append("Creating content message ").append(describeMessage(msg)).append(" to ").append(identityURI).toString());
        }

        String fromIdentity = null;
        // The sender details are read from the message's to-name field, which holds
        // FromInformation XML; an unparseable value or one without identities stops the send.
        String fromPerson = msg.getToName();
        FromInformation info = FromInformation.parse(fromPerson);
        if ((info == null) || (info.getIdentities().isEmpty())) {
            logger.warn(new StringBuilder().append("No From Information found for ").append(describeMessage(msg)).append(" to ").append(identityURI).toString());
            return SendStatus.UNABLE_TO_SEND;
        }
        // When several identities are listed, the first one in the collection's iteration order is
        // used as the sender.
        IdentityEntry ie = (IdentityEntry) info.getIdentities().toArray()[0];
        fromIdentity = ie.getIdentity();

        Enrolment enrolment = findEnrolment(fromIdentity);
        if (enrolment == null) {
            logger.warn(new StringBuilder().append("No enrolment found for ").append(fromIdentity).toString());
            return SendStatus.UNABLE_TO_SEND;
        }

        Keyset keyset = findKeyset(enrolment);
        if (keyset == null) {
            logger.warn(new StringBuilder().append("No keyset found for ").append(fromIdentity).toString());
            return SendStatus.UNABLE_TO_SEND;
        }
        byte[] destCert = certificateSource.getCertificate();
        boolean usingCert = certificateSource.isUsingCa();

        // A null or zero-length certificate means there is no key to encrypt for, so the message
        // cannot be sent at all.
        if ((destCert == null) || (destCert.length <= 0)) {
            return SendStatus.UNABLE_TO_SEND;
        }

        ContentMessage message;

        try {
            // The whole message model is serialized with Encoder to form the plaintext, and its
            // uid is used as the message id.
            message = buildContentMessage(String.valueOf(msg.getUid()), Encoder.toBytes(msg), keyset, fromIdentity, identityURI,
                    destCert);
        } catch (CipherException ce) {
            logger.warn("Unable to create a message", ce);
            return SendStatus.UNABLE_TO_SEND;
        }

        // the source fields are only kept for a store-and-forward envelope
        String tempSourceId = message.getSource();
        byte[] tempEncryptedSourceKey = message.getEncryptedSourceKey();
        // With these cleared, a direct send carries only the destination, the encrypted
        // destination key, the id and the encrypted data; the saved values go to sendBySF for the
        // store-and-forward envelope.
        message.setSource(null);
        message.setEncryptedSourceKey(null);

        boolean sent;
        // Whether to route by identity or by the listing address is decided by the certificate
        // source's isUsingCa flag.
        if (useSF) {
            sent = sendBySF(identityURI, msg, enrolment, keyset, destCert, message, tempSourceId, tempEncryptedSourceKey);
        } else {
            sent = usingCert ? sendDirect(identityURI, message) : sendDirectToListing(identityURI, destCert, message);
        }
        if (sent) {
            ContactHelper.addRecentItem(identityURI);
        }
        // NOT_SENT is also returned when sendBySF gives up, even though it has already recorded
        // the failure itself.
        return sent ? SendStatus.SENT : SendStatus.NOT_SENT;
    }

    /**
     * Wraps an already encrypted ContentMessage for a store-and-forward node. This needs a valid
     * endorsement for the sender, a valid recipient certificate and a cached SFInfo entry for the
     * destination; each missing condition records a failure and returns false.
     */
    private boolean sendBySF(String receivingMemberId, IMessageModel msg, Enrolment enrolment, Keyset keyset, byte[] destCert, ContentMessage message, String tempSourceId, byte[] tempEncryptedSourceKey) {
        SFMessage sfMessage;
        if (!isEndorsementValid(enrolment)) {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder().append("Skip SF for message from ").append(enrolment.getIdentity()).append(" (invalid our ID)").toString());
            }
            handleFailure(msg);
        } else if (!isValidCertificate(destCert)) {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder().append("Skip SF for message to ").append(receivingMemberId).append(" (invalid their ID)").toString());
            }
            handleFailure(msg);
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder().append("SF activated for message from ").append(enrolment.getIdentity()).append(" to ").append(receivingMemberId).toString());
            }
            // The store-and-forward node is looked up by the normalized destination key, not by
            // the identity URI.
            SFInfo sfInfo = SFInfoCache.getInstance().getSFInfo(message.getDestination());

            if (sfInfo != null) {
                try {
                    // The tempSourceId and tempEncryptedSourceKey values that were stripped from
                    // the direct message are restored inside this envelope.
                    sfMessage = buildSFMessage(tempSourceId, tempEncryptedSourceKey, message.getDestination(),
                            message.getEncryptedDestKey(), message.getData(), msg.getUid(), keyset, sfInfo.getCertificate(),
                            cryptoService);

                    if (sendViaSF(sfInfo, sfMessage)) {
                        messageBoxService().moveMessage(msg, DefaultMessageBoxStorage.sentId);
                        if (logger.isDebugEnabled()) {
                            logger.debug(new StringBuilder().append("Sent SF message to ").append(receivingMemberId).toString());
                        }
                        clearRetries(msg);
                        clearPendingContactItems(msg);
                        return true;
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("Unable to send message via SF");
                    }
                    handleFailure(msg);
                } catch (CipherException ce) {
                    logger.warn(new StringBuilder().append("Unable to create a SF message for source ").append(tempSourceId).toString(), ce);
                    return false;
                }
            } else {
                logger.warn(new StringBuilder().append("Unable to send via SF to ").append(message.getDestination()).append(" - SF Info not found.").toString());
                handleFailure(msg);
            }
        }
        return false;
    }

    /**
     * Formats the message as id.uid, so id 42 with uid 7 gives "42.7", and a null message gives
     * "null".
     */
    private static String describeMessage(IMessageModel msg) {
        return msg == null ? "null" : msg.getId() + "." + msg.getUid();
    }

    /**
     * A missing CA certificate is logged and treated as invalid.
     */
    private boolean isValidCertificate(byte[] certificate) {
        boolean valid = false;
        try {
            valid = CertificateValidator.isValid(certificate);
        } catch (CACertificateNotAvailableException e) {
            logger.error("Error", e);
        }
        return valid;
    }

    /**
     * Returns the first active enrolment whose parsed unified id equals the sender's. Comparing
     * parsed ids rather than raw strings lets differently written forms of the same id match.
     */
    private Enrolment findEnrolment(String fromIdentity) {
        Enrolment enrolment = null;
        for (Enrolment entry : (Collection<Enrolment>) enrolmentStorage.getEnrolments()) {
            if (!entry.isInactive()) {
                if (UnifiedID.parse(entry.getIdentity()).equals(UnifiedID.parse(fromIdentity))) {
                    enrolment = entry;
                    break;
                }
            }
        }

        if (enrolment != null) {
            // The match is reloaded from storage by id before it is returned.
            enrolment = enrolmentStorage.getEnrolment(enrolment.getId(), true);
        }
        return enrolment;
    }

    /**
     * The sender counts as endorsed only if an endorsement exists for the enrolment's contact,
     * carries certificate info, and passes CA validation. A storage error or an unavailable CA
     * results in false.
     */
    private boolean isEndorsementValid(Enrolment enrolment) {
        boolean valid = false;
        Endorsement endorsement = null;
        try {
            endorsement = endorsementStorage.getEndorsementByContact(enrolment.getContactId());
        } catch (StorageException e) {
            logger.warn("Error", e);
        }
        if ((endorsement != null) && (endorsement.getCertificateInfo() != null)) {
            try {
                valid = CertificateValidator.isValid(endorsement.getCertificateInfo().getCertificate());
            } catch (CACertificateNotAvailableException e) {
                logger.error("Error", e);
            }
        }
        return valid;
    }

    /**
     * Produces a ContentMessage whose data is the encrypted serialization of itself. The inner
     * copy holds the compressed plaintext together with all routing fields, which is exactly what
     * decodePayload unpacks in reverse after decryption.
     */
    private ContentMessage buildContentMessage(String messageId, byte[] plaintext, Keyset keyset, String sourceIdentity, String destIdentity, byte[] destCert) {
        UnifiedID sourceUnified = UnifiedID.parse(sourceIdentity);
        String sourceIdentityKey = sourceUnified.toString();
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder().append("setting srcIdentityKey ").append(sourceIdentity).append(" = ").append(sourceIdentityKey).toString());
        }

        UnifiedID destUnified = UnifiedID.parse(destIdentity);
        String destIdentityKey = destUnified.toString();
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder().append("setting destIdentityKey ").append(destIdentity).append(" = ").append(destIdentityKey).toString());
        }

        ContentMessage message = new ContentMessage();
        message.setSource(sourceIdentityKey);
        // The source key wraps the sender's identity with the sender's own public key, so that
        // only the owner of that keyset can match it.
        message.setEncryptedSourceKey(cryptoService.wrapKey(keyset.getPublicKey(), sourceIdentity));
        message.setDestination(destIdentityKey);

        RSAPublicKey remotePublicKey = (RSAPublicKey) cryptoService.parseCertificate(destCert).getPublicKey();
        // The destination key wraps the recipient identity with the key from its certificate.
        // findPrivateCredentials on the receiving side recomputes this value to find the matching
        // enrolment.
        message.setEncryptedDestKey(cryptoService.wrapKey(remotePublicKey, destIdentity));
        message.setMessageId(messageId);
        message.setData(compress(plaintext));

        RSAPrivateKey localPrivateKey = (RSAPrivateKey) cryptoService.parsePrivateKey(keyset.getPrivateKey());
        // The message is serialized at this point, while its data still holds the compressed
        // plaintext, and is encrypted with the sender's private key and the recipient's public
        // key.
        byte[] payload = cryptoService.encrypt(localPrivateKey, remotePublicKey, Encoder.toBytes(message));
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder().append("setting payload (original= ").append(plaintext.length).append(" bytes").append(", compressed & encrypted= ").append(payload.length).append(" bytes).").toString());
        }

        // The outer data is replaced by the ciphertext, but the outer routing fields stay until
        // sendContentMessage strips the source ones.
        message.setData(payload);

        return message;
    }

    /**
     * Builds the plain envelope tagged with the store_and_forward_send schema and keyed by the
     * message uid.
     */
    private static SFMessage createSFMessage(String tempSourceId, byte[] tempEncryptedSourceKey, String destId, byte[] tempEncryptedDestKey, byte[] data, int uid) {
        SFMessage sfMessage = new SFMessage("selroria-schema://store_and_forward_send", String.valueOf(uid));
        sfMessage.setSource(tempSourceId);
        sfMessage.setEncryptedSourceKey(tempEncryptedSourceKey);
        sfMessage.setDestination(destId);
        sfMessage.setEncryptedDestKey(tempEncryptedDestKey);
        sfMessage.setData(data);
        return sfMessage;
    }

    /**
     * Creation and encryption are kept as two steps so that the routing fields are serialized
     * before encryptSFMessage clears them.
     */
    private static SFMessage buildSFMessage(String tempSourceId, byte[] tempEncryptedSourceKey, String destId, byte[] tempEncryptedDestKey, byte[] data, int uid, Keyset keyset, byte[] sfPublicKey, CryptoProvider cryptoService) {
        SFMessage sfMessage = createSFMessage(tempSourceId, tempEncryptedSourceKey, destId, tempEncryptedDestKey, data, uid);
        return encryptSFMessage(sfMessage, keyset, sfPublicKey, cryptoService);
    }

    /**
     * The envelope, including its routing fields, is encrypted for the store-and-forward node.
     * Only the ciphertext is then left on the object.
     */
    private static SFMessage encryptSFMessage(SFMessage sfMessage, Keyset keyset, byte[] sfPublicKey, CryptoProvider cryptoService) {
        // Despite the parameter name, the bytes are parsed as a certificate and its public key is
        // used.
        RSAPublicKey remoteKey = (RSAPublicKey) CryptoProvider.getInstance().parseCertificate(sfPublicKey).getPublicKey();

        RSAPrivateKey localPrivateKey = (RSAPrivateKey) cryptoService.parsePrivateKey(keyset.getPrivateKey());
        byte[] payload = cryptoService.encrypt(localPrivateKey, remoteKey, Encoder.toBytes(sfMessage));

        // only the encrypted envelope travels; the plain routing fields are cleared
        sfMessage.setData(payload);
        sfMessage.setSource(null);
        sfMessage.setEncryptedSourceKey(null);
        sfMessage.setDestination(null);
        sfMessage.setEncryptedDestKey(null);
        return sfMessage;
    }

    /**
     * Compression is applied before encryption in buildContentMessage, and decompress reverses it
     * in decodePayload.
     */
    private byte[] compress(byte[] data) {
        return CompressionUtil.compress(data);
    }

    private byte[] decompress(byte[] data) {
        return CompressionUtil.decompress(data);
    }

    /**
     * Each outbox message is handed to storeMessage, which returns at once when not connected.
     * Sent or failed messages are moved out of the outbox by the send paths.
     */
    public void flush() {
        for (IMessageModel msg : (Collection<IMessageModel>) messageBoxService().getMessagesOfBox(DefaultMessageBoxStorage.outboxId)) {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder().append("flushing ").append(describeMessage(msg)).toString());
            }
            storeMessage(msg);
        }
    }

    /**
     * Starts the timed service, whose periodic run call flushes the outbox.
     */
    public void startService() {
        start();
    }

    /**
     * Exceptions from flush are caught and logged, so one failing pass does not propagate out of
     * run.
     */
    public void run() {
        if (this.status == DHTStatus.CONNECTED) {
            if (logger.isDebugEnabled()) {
                logger.debug("flushing messages");
            }
            try {
                flush();
            } catch (Exception e) {
                logger.error("Error flushing", e);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("flushed");
            }
        } else if (logger.isDebugEnabled()) {
            logger.debug("[run] Not connected.  Unable to flush messages");
        }
    }

    /**
     * The sent, outbox and unable-to-send boxes are all reached through this manager.
     */
    protected MessageBoxManager messageBoxService() {
        return com.selroria.core.messagebox.service.impl.MessageBoxManager.getInstance();
    }

    /**
     * Decrypts a directly received payload with the enrolment key that matches encryptedDestKey.
     * It then decompresses and decodes the inner message model, tags it with the sender listing's
     * status, and re-serializes it into the payload.
     */
    public PeerMessagePayload decodePayload(byte[] data, String destId, byte[] encryptedDestKey) {
        PeerMessagePayload message = null;

        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder().append("About to decrypt ").append(data.length).append(" bytes secure message for ").append(destId).toString());
        }
        // filled by the callback with the sender's listing during decryption
        ListingLookup[] listingHolder = new ListingLookup[1];
        // This call sits outside the try block, so its storage and not-found exceptions reach the
        // caller instead of yielding null.
        byte[] privateKey = findPrivateCredentials(destId, encryptedDestKey);

        PeerCertificateCallback certificateSource = new PeerCertificateCallback(this, listingHolder);

        DecryptionResult result = null;
        try {
            // Decryption errors are only logged at debug level and lead to a null return.
            result = cryptoService.decrypt(privateKey, certificateSource, data);
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug("Error decrypting message", e);
            }
        }

        if ((result != null) && (result.getPlaintext() != null)) {
            message = (PeerMessagePayload) Encoder.fromBytes(result.getPlaintext());
            IMessageModel msg = (IMessageModel) Encoder.fromBytes(decompress(message.getData()));
            // The holder must have been filled during decryption; its listing status becomes the
            // message's confidence status.
            msg.setBpStatus(listingHolder[0].getConfidence());
            message.setData(Encoder.toBytes(msg));
            ContactHelper.addRecentItem(listingHolder[0].getIdentity());
        }
        return message;
    }

    /**
     * Decrypts a store-and-forward envelope, but only when an SFInfo entry is cached for the
     * destination id; otherwise it returns null without trying.
     */
    public SFMessage decodeMessage(byte[] data, String destId, byte[] encryptedDestKey) {
        SFMessage message = null;

        // The cached node info supplies the certificate source used to check the envelope's
        // sender.
        SFInfo sfInfo = SFInfoCache.getInstance().getSFInfo(destId);
        if (sfInfo != null) {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder().append("About to decrypt ").append(data.length).append(" bytes SF message for ").append(destId).toString());
            }
            byte[] privateKey = findPrivateCredentials(destId, encryptedDestKey);

            SFCertificateSource certificateSource = new SFCertificateSource(this, sfInfo);

            DecryptionResult result = null;
            try {
                result = cryptoService.decrypt(privateKey, certificateSource, data);
            } catch (Exception e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Error decrypting message", e);
                }
            }

            if ((result != null) && (result.getPlaintext() != null)) {
                message = (SFMessage) Encoder.fromBytes(result.getPlaintext());
            }
        }
        return message;
    }

    /**
     * Returns null for a null enrolment or on a storage error, which the caller reports as a
     * missing keyset.
     */
    private Keyset findKeyset(Enrolment enrolment) {
        if (enrolment == null) {
            return null;
        }
        try {
            return keysetStorage.getKeyset(enrolment.getKeysetId());
        } catch (StorageException e) {
            logger.warn("Error", e);
        }
        return null;
    }

    /**
     * Finds the private key for an incoming message. It checks each active enrolment whose unified
     * id equals destId, recomputing the wrapped identity key and comparing its bytes with
     * encryptedDestKey. Storage errors become PrivateCredentialsStorageException, and any other
     * miss becomes PrivateCredentialsNotFoundException.
     */
    private byte[] findPrivateCredentials(String destId, byte[] encryptedDestKey) {
        byte[] privateKey = (byte[]) null;
        try {
            Enrolment myEnrolment = null;
            for (Enrolment enrol : (Collection<Enrolment>) enrolmentStorage.getEnrolments()) {
                // Each listed enrolment is reloaded through ContactHelper's storage before its
                // fields are checked.
                enrol = ContactHelper.getEnrolmentStorage().getEnrolment(enrol.getId(), true);
                if ((enrol.isInactive()) || (!enrol.getUnifiedId().equals(destId))) {
                    continue;
                }
                try {
                    // Matching works only because wrapKey gives the same bytes that
                    // buildContentMessage produced for the same key and identity.
                    byte[] encryptedKey = cryptoService.wrapKey(enrol.getKeyset().getPublicKey(), enrol.getIdentity());

                    if (java.util.Arrays.equals(encryptedDestKey, encryptedKey)) {
                        myEnrolment = enrol;
                        break;
                    }
                } catch (CipherException ce) {
                    logger.warn(new StringBuilder().append("Invalid enrolment: ").append(enrol.getIdentity()).toString(), ce);
                }
            }

            if (myEnrolment != null) {
                myEnrolment = enrolmentStorage.getEnrolment(myEnrolment.getId(), true);
                Keyset keyset = keysetStorage.getKeyset(myEnrolment.getKeysetId());
                privateKey = keyset.getPrivateKey();
            }
        } catch (StorageException e) {
            logger.warn("Error", e);
            // The storage exception is logged and rethrown wrapped, so the caller never receives a
            // null key from this path.
            throw new PrivateCredentialsStorageException("Error loading private credentials", e);
        }
        // An empty key is treated the same as a missing one.
        if ((privateKey != null) && (privateKey.length > 0)) {
            return privateKey;
        }
        String message = new StringBuilder().append("No credentials found for my identity: ").append(destId).append(", ").append(java.util.Arrays.toString(encryptedDestKey)).toString();
        logger.warn(message);
        throw new PrivateCredentialsNotFoundException(message);
    }

    /**
     * Counts one failed attempt for the message. Once the count passes maxRetries and an
     * unable-to-send box id is configured, the message moves there and an internal notification is
     * saved.
     */
    private void handleFailure(IMessageModel msg) {
        if (retryCounts.containsKey(msg.getId())) {
            int oldCount = ((Integer) retryCounts.get(msg.getId())).intValue();
            retryCounts.put(msg.getId(), oldCount + 1);
        } else {
            retryCounts.put(msg.getId(), 1);
        }

        int retries = ((Integer) retryCounts.get(msg.getId())).intValue();
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder().append("Retry ").append(retries).append(" of message ").append(msg.getId()).toString());
        }

        // With maxRetries 10, the first failure stores 1 and the eleventh stores 11, so the
        // eleventh failure is the first to exceed the limit and trigger the move.
        if ((retries > maxRetries) && (DefaultMessageBoxStorage.unableToSendId > 0)) {
            messageBoxService().moveMessage(msg, DefaultMessageBoxStorage.unableToSendId);
            retryCounts.remove(Integer.valueOf(msg.getId()));
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder().append("Moved message ").append(msg.getId()).append(" to unsent").toString());
            }

            // The notification is created as an incoming message and refers back to the failed
            // message through its message id.
            UnableNotificationMessage newMsg = (UnableNotificationMessage) messageBoxService().createMessage(
                    "selroria-schema://unable_notification_message", null, null, IMessageModel.MessageDirection.INCOMING);

            FromInformation info = new FromInformation();
            IdentityEntry ie = new IdentityEntry("Message Sender", "Internal");
            info.addEntry(ie);
            // The sender is set to a fixed internal entry in the same FromInformation XML format
            // that sendContentMessage parses.
            newMsg.setToName(info.toXml());
            newMsg.setMessageId(msg.getId());

            String destinationList = msg.getConfidence();
            String destName = null;

            if (destinationList != null) {
                try {
                    DestinationSet envelope = (DestinationSet) XStreamConnector.getInstance().fromXml(destinationList);

                    destName = envelope.getDestination().getDisplayName();
                } catch (Exception e) {
                    logger.error("Unable to decode message destination", e);
                }
            }
            // The subject falls back to "unknown" when the destination XML is missing, cannot be
            // decoded, or has no display name.
            if (StringUtil.isNull(destName)) {
                destName = "unknown";
            }
            newMsg.setSubject(new StringBuilder().append("Unable to send to ").append(destName).toString());
            try {
                messageBoxService().saveMessage(newMsg);
            } catch (Exception e) {
                logger.error("Error injecting unabel-to-send notification", e);
            }
        }
    }

    /**
     * Called after a successful send so that a later message with the same id starts counting from
     * zero.
     */
    private void clearRetries(IMessageModel msg) {
        if (retryCounts.containsKey(msg.getId())) {
            retryCounts.remove(Integer.valueOf(msg.getId()));
        }
    }

    /**
     * Called after a successful send so that the contact-item queue built by dispatchMessage does
     * not outlive the message.
     */
    private void clearPendingContactItems(IMessageModel msg) {
        if (pendingContactItems.containsKey(msg.getId())) {
            pendingContactItems.remove(Integer.valueOf(msg.getId()));
        }
    }

    // returns true if another contact item is left to try for the message
    private boolean advanceContactItem(IMessageModel msg, Contact contact) {
        // The list is changed in place and put back under the same id, and the next
        // dispatchMessage call reads its head.
        boolean ret = false;
        List listOfCI = (List) pendingContactItems.get(msg.getId());
        if (listOfCI == null) {
            // not sent to a contact's items (a published identity): nothing else to try
            return false;
        }
        // When only one entry is left, the queue is refilled with the contact's items, but false
        // is returned so the caller falls back to store-and-forward.
        if (listOfCI.size() == 1) {
            listOfCI = ContactHelper.getAllDetailItems(contact);
            pendingContactItems.put(msg.getId(), listOfCI);
        } else {
            // Dropping the head makes the next queued item the one used on the following flush.
            listOfCI.remove(0);
            pendingContactItems.put(msg.getId(), listOfCI);
            ret = true;
        }
        return ret;
    }
}
