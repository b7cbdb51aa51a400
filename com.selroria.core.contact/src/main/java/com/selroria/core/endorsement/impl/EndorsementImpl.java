/*
 * Holds one endorsement's data as plain fields behind the Endorsement accessors, with no
 * validation, copying or events: each setter stores its argument and each getter returns it.
 * Change notification comes from wrapping an instance in EndorsementProxy, which forwards its
 * calls to these methods.
 */
package com.selroria.core.endorsement.impl;

import com.selroria.common.crypto.Keyset;
import com.selroria.core.endorsement.Endorsement;
import com.selroria.core.model.IContactDetailItem;

public class EndorsementImpl implements Endorsement {

    /**
     * Defaults to 0 until setId is called, unlike the -1 the proxy returns when it has no
     * delegate.
     */
    private int id;
    /**
     * Starts null, as do certificateInfo and contactDetailItem, so their getters return null until
     * set.
     */
    private String contactIdentity;
    private int status;
    /**
     * -1 is also what the proxy returns when it has no delegate, so -1 alone does not tell the two
     * cases apart.
     */
    private int statusCode = -1;
    private Keyset certificateInfo;
    /**
     * This id and contactDetailItem are independent fields. Setting one never updates the other.
     */
    private int contactDetailItemId = -1;
    private IContactDetailItem contactDetailItem;

    public IContactDetailItem getContactDetailItem() {
        return contactDetailItem;
    }

    public void setContactDetailItem(IContactDetailItem contactDetailItem) {
        this.contactDetailItem = contactDetailItem;
    }

    public int getContactDetailItemId() {
        return contactDetailItemId;
    }

    public void setContactDetailItemId(int contactDetailItemId) {
        this.contactDetailItemId = contactDetailItemId;
    }

    public String getContactIdentity() {
        return contactIdentity;
    }

    public void setContactIdentity(String contactIdentity) {
        this.contactIdentity = contactIdentity;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
    
    public Keyset getCertificateInfo() {
        return certificateInfo;
    }

    /**
     * The reference is kept, not copied, so the caller and this object share one Keyset.
     */
    public void setCertificateInfo(Keyset certificateInfo) {
        this.certificateInfo = certificateInfo;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }    
    
}
