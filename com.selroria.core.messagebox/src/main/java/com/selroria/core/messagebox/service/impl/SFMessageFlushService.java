package com.selroria.core.messagebox.service.impl;

import com.selroria.common.certificate.CACertificateNotAvailableException;
import com.selroria.common.certificate.CertificateValidator;
import com.selroria.common.crypto.CipherException;
import com.selroria.common.crypto.CryptoProvider;
import com.selroria.common.crypto.Keyset;
import com.selroria.common.dht.DHTStatus;
import com.selroria.common.dht.message.PeerMessagePayload;
import com.selroria.common.dht.message.SFMessage;
import com.selroria.common.nodeid.UnifiedID;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.common.util.Encoder;
import com.selroria.common.util.ThreadUtil;
import com.selroria.core.contact.ContactManager;
import com.selroria.core.enrolment.EnrolmentStorage;
import com.selroria.core.endorsement.Endorsement;
import com.selroria.core.endorsement.EndorsementStorage;
import com.selroria.core.keyset.KeysetStorage;
import com.selroria.core.model.Contact;
import com.selroria.core.model.Enrolment;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.timedservice.impl.AbstractTimedService;
import com.xynk.server.dht.config.model.SFInfo;

import java.io.IOException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * <p>Timed service that asks the SF servers to flush the stored messages of endorsed contacts.
 */
public class SFMessageFlushService extends AbstractTimedService {

    static final Logger logger = Logger.getLogger(SFMessageFlushService.class);
    
    public static final String SERVICE_ID = SFMessageFlushService.class.getName();
    
    /**
     * Default delay to start flushing SF messages.
     */
    public static final long DEFAULT_DELAY_MS = 1000 * 30l; // 30 seconds
    
    /** Handle to dht crypto context. */
    private final CryptoProvider crypto;
    
    /** Storage objects. */
    private ContactManager contactStorage;
    private EnrolmentStorage enrolmentStorage;
    private KeysetStorage keysetStorage;
    private EndorsementStorage endorsementStorage;
    
    public SFMessageFlushService() {
        // register the service ID
        setServiceId(SERVICE_ID);
        // A storage lookup failure is only logged, and construction still completes.
        crypto = CryptoProvider.getInstance();
        try {
            contactStorage = (ContactManager) StorageLocator.getStorage("ContactStorage");
            enrolmentStorage = (EnrolmentStorage) StorageLocator.getStorage("EnrolmentStorage");
            keysetStorage = (KeysetStorage) StorageLocator.getStorage("KeysetStorage");
            endorsementStorage = (EndorsementStorage) StorageLocator.getStorage("EndorsementStorage");
        }
        catch (StorageException e) {
            logger.warn("Error", e);
        }
    }

    /**
     * Send a message to an SF.
     *
     * @param sf SF server to send to
     * @param message message for the peer
     * 
     * @return true if it could be sent
     */
    private boolean sendViaSF(SFInfo sf, PeerMessagePayload message) throws IOException {
        // Returns false when there is no DHT client, it is not connected, or the send is interrupted.
        if (dht != null && dht.getStatus() == DHTStatus.CONNECTED) {
            try {
                // send the message to the server
                dht.sendDirect(sf.getNodeId(), sf.getHostAddress(), sf.getPort(), message);
            }
            catch (InterruptedException iee) {
                logger.warn("Thread interrupted while sending a message via SF: "
                        + iee.getMessage());
                Thread.currentThread().interrupt();
                return false;
            }
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Builds a flush request encrypted for the given SF certificate.
     */
    private PeerMessagePayload buildFlushMessage(Keyset keyset, String peer, byte[] sfCertificate) {
        String senderUID = UnifiedID.fromIdentityURI(peer).toString();
        
        // create payload (no data or tagID)
        SFMessage flushMessage = new SFMessage("selroria-schema://store_and_forward_flush");
        flushMessage.setSource(senderUID);
        flushMessage.setSignature(crypto.sign(keyset.getPrivateKey(), peer));
        // Data is cleared before encoding, so the encrypted payload holds only the sender ID and
        // signature.
        flushMessage.setData(null); // overwrite
        
        // build crypto keys
        RSAPublicKey peerPublic = (RSAPublicKey) CryptoProvider.getInstance().parseCertificate(sfCertificate).getPublicKey();
        RSAPrivateKey priKey = (RSAPrivateKey) crypto.parsePrivateKey(keyset.getPrivateKey());
        
        // set payload data to have encrypted flush request
        byte[] flushPayload = Encoder.toBytes(flushMessage);
        // The request is encrypted with this peer's private key and the SF certificate's public
        // key.
        flushPayload = crypto.encrypt(priKey, peerPublic, flushPayload);
        flushMessage.setData(flushPayload);
        
        // reset flush message for outgoing use
        flushMessage.setSource(null);
        flushMessage.setSignature(null);

        return flushMessage;
    }
    
    /**
     * Asks the SF to flush stored messages for every endorsed contact item that has an enrolment,
     * the self contact's among them. If the contact list cannot be loaded, nothing is flushed.
     */
    final void flushMessages() {
        // for each contact
        Collection items = new ArrayList();
        try {
            for (Contact each : (Collection<Contact>) contactStorage.getAllContacts()) {
                items.addAll(each.getItems());
            }
            items.addAll(contactStorage.getSelf().getItems());
        } catch (StorageException e1) {
            logger.error("Error", e1);
            return;
        }
        for (IContactDetailItem contact : (Collection<IContactDetailItem>) items) {
            Enrolment peer = contact.getEnrolment();
            if (peer != null) {
                try
                {
                    // does this user have endorsement?
                    if (hasEndorsement(contact)) {
                        if (logger.isDebugEnabled())
                            logger.debug("Flushing SF messages for " + contact.getIdentityURI());
                        
                        // obtain persisted/live peer objects
                        peer = enrolmentStorage.getEnrolment(peer.getId(), true);
                        Keyset keyset = keysetStorage.getKeyset(peer.getKeysetId());
                        
                        String peerID = contact.getIdentityURI();
                        String peerUnifiedID = UnifiedID.fromIdentityURI(peerID).toString();
                        
                        // load sf host details for that user
                        SFInfo ssfi = SFInfoCache.getInstance().getSFInfo(peerUnifiedID);
                        if (ssfi != null) {
                            try {
                                // build & send flush request
                                if (sendViaSF(ssfi, buildFlushMessage(keyset, peerID, ssfi.getCertificate()))) {
                                    if (logger.isDebugEnabled())
                                        logger.debug("Sent SF messages flush request for "
                                                + contact.getIdentityURI());
                                }
                                else logger.warn("Unable to flush SF messages for "
                                        + contact.getIdentityURI() + " - DHT node may be offline.");
                            }
                            catch (IOException ioe) {
                                logger.warn("Error flushing SF messages for " + contact.getIdentityURI(), ioe);
                            }
                            catch (CipherException ce) {
                                logger.warn("Error create a SF flush message for " + contact.getIdentityURI(), ce);
                            }
                        }
                        else logger.warn("Unable to flush SF messages for "
                                + contact.getIdentityURI() + " - SF Info not found.");
                    } // end have endorsement
                } catch (StorageException e) {
                    logger.warn(e);
                }
            } // end has peer instance
        } // end for contacts
    }
    
    /**
     * Determines if the given user has a valid/active endorsement.
     */
    private boolean hasEndorsement(IContactDetailItem contact) {
        // load endorsement object for the peer
        Endorsement e = endorsementStorage.getEndorsementByContact(contact.getId());
        
        // can be null if no endorsement exists.  If there is an endorsement,
        // then check the signature certificate
        if (e != null && e.getCertificateInfo() != null) {
            try {
                return CertificateValidator.isValid(e.getCertificateInfo().getCertificate());
            }
            catch (CACertificateNotAvailableException caError) {
                // if the CA cert isn't installed, then just assume
                // the cert isn't valid.
                if (logger.isDebugEnabled()) logger.debug("Error", caError);
            }
        }
        return false;
    }

    /** The DHT status, as the service last heard it. */
    DHTStatus getStatus() {
        return status;
    }

    /**
     * Delegates to service.start().
     */
    public void scheduleFlush() {
        start();
    }
    
    
    /**
     * @see com.selroria.core.timedservice.impl.AbstractTimedService#run()
     */
    public void run() {
        // ensure the client is connected
        if (status == DHTStatus.CONNECTED) {
            ThreadUtil.submitToThreadPool(new FlushTask(this));
        }
        else if (logger.isDebugEnabled())
            logger.debug("[run] Not connected.  Unable to flush sf messages");
    }
}
