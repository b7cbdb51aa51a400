// Stand-in for the maker's peer network (com.selroria.common.dht.bp.impl): the listing a node
// builds, field by field, to publish.
package com.selroria.common.dht.bp.impl;

import com.selroria.common.dht.IDHTAddress;
import com.selroria.common.dht.bp.Listing;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DefaultListing implements Listing {
    private static final long serialVersionUID = 1L;

    private String unifiedId;
    private byte[] certificate;
    private IDHTAddress address;
    private String description;
    private byte[] signature;
    private byte[] endorsementCertificate;
    private String endorsementData;
    private final Map attachments = new HashMap();
    private final long timestamp = System.currentTimeMillis();

    public String getUnifiedId() {
        return unifiedId;
    }

    public void setUnifiedId(String unifiedId) {
        this.unifiedId = unifiedId;
    }

    public byte[] getCertificate() {
        return certificate;
    }

    public void setCertificate(byte[] certificate) {
        this.certificate = certificate;
    }

    public IDHTAddress getAddress() {
        return address;
    }

    public void setAddress(IDHTAddress address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public byte[] getEndorsementCertificate() {
        return endorsementCertificate;
    }

    public void setEndorsementCertificate(byte[] endorsementCertificate) {
        this.endorsementCertificate = endorsementCertificate;
    }

    public String getEndorsementData() {
        return endorsementData;
    }

    public void setEndorsementData(String endorsementData) {
        this.endorsementData = endorsementData;
    }

    public synchronized Serializable getAttachment(String name) {
        return (Serializable) attachments.get(name);
    }

    public synchronized void setAttachment(String name, Serializable value) {
        attachments.put(name, value);
    }

    public String toString() {
        return "Listing " + unifiedId + " at " + address;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
