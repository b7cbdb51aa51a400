/*
 * Addresses a listing by identity URI instead of a contact id, and keeps the listing's
 * certificate, read once at construction, for getListingCertificate.
 */
package com.selroria.core.message.impl;

import com.selroria.common.dht.bp.Listing;
import com.selroria.core.message.DestinationType;
import com.selroria.core.message.Destination;

public class ListingMessageDestination extends MessageDestination implements Destination {

    private final byte[] listingCert;

    public ListingMessageDestination(Listing listing, String identityURI) {
        // Id -1 marks the absence of a local id, and the type is always TO.
        super(identityURI, -1, DestinationType.TO);
        this.listingCert = readCertificate(listing);
        // No base constructor takes a URI, so it is set here; super has already stored the same
        // string as display name.
        this.identityURI = identityURI;
    }

    @Override
    public String getDisplayName() {
        return identityURI;
    }

    public byte[] getListingCertificate() {
        return listingCert;
    }

    private byte[] readCertificate(Listing listing) {
        return listing.getCertificate();
    }

}
