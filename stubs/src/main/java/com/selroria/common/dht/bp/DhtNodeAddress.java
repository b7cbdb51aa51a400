// Stand-in for the maker's peer network (com.selroria.common.dht.bp): a listing found for an
// identity, seen as the address of the node that can be reached for it: the identity searched
// for, the node's id and address, and the listing's certificate and other fields.
package com.selroria.common.dht.bp;

import com.selroria.common.dht.IDHTAddress;

import java.io.Serializable;

public class DhtNodeAddress implements Listing {
    private static final long serialVersionUID = 1L;

    private final String identity;
    private final Listing listing;

    /**
     * @param identity the identity the listing was found for
     * @param listing the listing found
     */
    public DhtNodeAddress(String identity, Listing listing) {
        this.identity = identity;
        this.listing = listing;
    }

    public String getIdentity() {
        return identity;
    }

    /** The string form of the id of the node that published the listing. */
    public String getNodeId() {
        return listing.getAddress() == null ? null : listing.getAddress().getUnifiedId().toString();
    }

    public String getUnifiedId() {
        return listing.getUnifiedId();
    }

    public byte[] getCertificate() {
        return listing.getCertificate();
    }

    public IDHTAddress getAddress() {
        return listing.getAddress();
    }

    public String getDescription() {
        return listing.getDescription();
    }

    public byte[] getSignature() {
        return listing.getSignature();
    }

    public byte[] getEndorsementCertificate() {
        return listing.getEndorsementCertificate();
    }

    public String getEndorsementData() {
        return listing.getEndorsementData();
    }

    public Serializable getAttachment(String name) {
        return listing.getAttachment(name);
    }

    public void setAttachment(String name, Serializable value) {
        listing.setAttachment(name, value);
    }

    public long getTimestamp() {
        return listing.getTimestamp();
    }
}
