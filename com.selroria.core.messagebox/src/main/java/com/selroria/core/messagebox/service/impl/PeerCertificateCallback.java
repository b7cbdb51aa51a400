package com.selroria.core.messagebox.service.impl;

import com.selroria.common.FromInformation;
import com.selroria.common.IdentityEntry;
import com.selroria.common.certificate.CACertificateNotAvailableException;
import com.selroria.common.crypto.CertificateSupplier;
import com.selroria.common.dht.bp.Listing;
import com.selroria.common.dht.bp.ListingCertificates;
import com.selroria.common.dht.message.PeerMessagePayload;
import com.selroria.common.nodeid.UnifiedID;
import com.selroria.common.util.CompressionUtil;
import com.selroria.common.util.Encoder;
import com.selroria.core.listing.ListingLookup;
import com.selroria.core.messagebox.IMessageModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Certificate callback that builds an identity listing from the received payload.
 */
class PeerCertificateCallback implements CertificateSupplier {
    
    final SFMessenger messenger;
    private final ListingLookup[] listingHolder;
    
    PeerCertificateCallback(SFMessenger messenger, ListingLookup[] listingHolder) {
        this.messenger = messenger;
        this.listingHolder = listingHolder;
    }

    /**
     * The criterion must be the encoded bytes of a PeerMessagePayload. The built listing is stored
     * in the shared holder, replacing any earlier one, so the caller can read it afterwards.
     */
    public Collection getCertificates(Object certificateCriterion) {
        // obtain payload and id from payload
        PeerMessagePayload payload = (PeerMessagePayload) Encoder.fromBytes((byte[]) certificateCriterion);
        String id = payload.getSource();
        String identity = findSenderIdentity(payload, id);
        List certs = new ArrayList();
        if (identity == null) {
            SFMessenger.logger.warn("No sender identity of " + id + " in the message");
            return certs;
        }
        
        // set static criteria
        listingHolder[0] = new ListingLookup(null, identity);
        if (SFMessenger.logger.isDebugEnabled()) 
            SFMessenger.logger.debug("Callback returning " + listingHolder[0]);
        
        for (Listing pl : (Collection<Listing>) listingHolder[0].getCertificates()) {
            // ensure only one cert is returned for a listing.
            try {
                // A listing endorsed by the CA contributes only its CA certificate.
                if (ListingCertificates.hasCaCertificate(pl)) {
                    certs.add(pl.getEndorsementCertificate());
                    continue;
                }
            }
            catch (CACertificateNotAvailableException caError) {
                // If the CA check fails, the listing's own certificate is added below instead.
                SFMessenger.logger.error("CHECKME", caError);
            }
            certs.add(pl.getCertificate());
        }

        return certs;
    }

    /**
     * The sender's identity URI: the identity of the message's sender information (its first
     * entry is the identity it was sent from) whose unified id is the payload's source.
     */
    private static String findSenderIdentity(PeerMessagePayload payload, String sourceId) {
        IMessageModel message = (IMessageModel) Encoder.fromBytes(CompressionUtil.decompress(payload.getData()));
        FromInformation from = FromInformation.parse(message.getToName());
        for (IdentityEntry entry : (Collection<IdentityEntry>) from.getIdentities()) {
            if (entry.getIdentity() != null && UnifiedID.fromIdentityURI(entry.getIdentity()).toString().equals(sourceId)) {
                return entry.getIdentity();
            }
        }
        return null;
    }
}
