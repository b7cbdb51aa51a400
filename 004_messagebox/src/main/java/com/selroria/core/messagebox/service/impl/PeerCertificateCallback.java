package com.selroria.core.messagebox.service.impl;

import com.selroria.common.certificate.CACertificateNotAvailableException;
import com.selroria.common.crypto.CertificateSupplier;
import com.selroria.common.dht.publish.ListingUtil;
import com.selroria.common.dht.publish.PublishedListing;
import com.selroria.common.dht.message.PeerMessagePayload;
import com.selroria.common.util.Encoder;
import com.selroria.core.listing.IdentityListing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Certificate callback that builds an identity listing from the received payload.
 */
class PeerCertificateCallback implements CertificateSupplier {
    
    final SFMessenger messenger;
    private final IdentityListing[] listingHolder;
    
    PeerCertificateCallback(SFMessenger messenger, IdentityListing[] listingHolder) {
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
        String id = payload.getId();
        byte[] pubKey = payload.getPublicKey();
        
        // set static criteria
        listingHolder[0] = new IdentityListing(null, id, pubKey);
        if (SFMessenger.logger.isDebugEnabled()) 
            SFMessenger.logger.debug("Callback returning " + listingHolder[0]);
        
        List certs = new ArrayList();
        for (PublishedListing pl : (Collection<PublishedListing>) listingHolder[0].getPublishedListings()) {
            // ensure only one cert is returned for aliases.
            try {
                // An alias contributes only the first of its certificates.
                if (ListingUtil.isAlias(pl)) {
                    certs.add((byte[]) pl.getCertificates().iterator().next());
                    continue;
                }
            }
            catch (CACertificateNotAvailableException caError) {
                // If alias detection fails, the listing's own certificate is added below instead.
                SFMessenger.logger.error("CHECKME", caError);
            }
            certs.add(pl.getCertificate());
        }

        return certs;
    }
}
