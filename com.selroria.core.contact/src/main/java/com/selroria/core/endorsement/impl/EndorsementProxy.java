/*
 * Wraps an Endorsement so that each change made through it is reported to an EndorsementStorage.
 * Setters write to the delegate and then call notifyChange with CHANGED; the constructor can
 * report ADDED, and setDelegate(null) reports REMOVED. Removal takes two steps: setDelegate(null)
 * marks the proxy as being removed, so exists() turns false and setters stop, and setDeleted later
 * drops the delegate and clears the mark. Getters return -1 or null once the delegate is gone.
 */
package com.selroria.core.endorsement.impl;

import com.selroria.common.crypto.Keyset;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.endorsement.Endorsement;
import com.selroria.core.endorsement.EndorsementStorage;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.IContactDetailItem;

import org.apache.log4j.Logger;

public class EndorsementProxy implements ManagedEndorsement {

    private static final Logger logger = Logger.getLogger(EndorsementProxy.class);
    /**
     * Null only after setDeleted; setDelegate(null) leaves it in place.
     */
    private Endorsement delegate;
    /**
     * True from setDelegate(null) until setDeleted, the window in which getters still read the old
     * delegate but setters refuse.
     */
    private boolean myIsBeingRemoved;
    private final EndorsementStorage storage;
    private boolean dirty = false;

    /**
     * Constructor. Pass {@code true} for {@code added} to notify the storage that the item has been added.
     *
     * @param storage  The endorsement storage notified about changes
     * @param delegate The endorsement wrapped by this proxy
     * @param added    {@code true} when this proxy is used on an "add" notification, {@code false} when used within a change notification or removal.
     */
    public EndorsementProxy(EndorsementStorage storage, Endorsement delegate, boolean added) {
        // Both fields are set before fireAdded, since the storage receives this proxy and may read
        // it during notifyChange.
        this.delegate = delegate;
        this.storage = storage;
        if (added) {
            this.fireAdded();
        }
    }

    /**
     * A null argument fires REMOVED and keeps the old delegate; a non-null one replaces it and
     * fires CHANGED only when equals says it differs.
     */
    public void setDelegate(Endorsement delegate) {
        if (delegate == null) {
            this.fireRemoved();
        } else {
            Endorsement oldDelegate = this.delegate;
            this.delegate = delegate;
            // If the old delegate was null, CHANGED fires whenever equals(null) is false.
            if (!this.delegate.equals(oldDelegate)) {
                this.fireUpdated();
            }
        }
    }

    /**
     * Utility method useful to get the delegate of the proxy
     *
     * @return The delegate
     */
    public Endorsement getDelegate()  {
        return this.delegate;
    }

    /**
     * False both when the delegate is null and while a removal is pending.
     */
    public boolean exists() {
        if (null == this.delegate) {
            return false;
        } else {
            return !myIsBeingRemoved;
        }
    }

    public int getId() {
        // -1 marks a missing delegate, as in the other int getters; object getters return null
        // instead.
        return delegate == null ? -1 : delegate.getId();
    }

    public void setId(int id) {
        // A setter on a missing element logs an error and returns without firing CHANGED.
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        this.delegate.setId(id);
        this.fireUpdated();
    }

    public String getContactIdentity() {
        return delegate == null ? null : delegate.getContactIdentity();
    }

    public void setContactIdentity(String contactIdentity) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        this.delegate.setContactIdentity(contactIdentity);
        this.fireUpdated();
    }
    
    public int getStatus() {
        return delegate == null ? -1 : delegate.getStatus();
    }

    public void setStatus(int status) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        this.delegate.setStatus(status);
        this.fireUpdated();
    }
    
    public Keyset getCertificateInfo() {
        return delegate == null ? null : delegate.getCertificateInfo();
    }

    public void setCertificateInfo(Keyset certificateInfo) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        this.delegate.setCertificateInfo(certificateInfo);
        this.fireUpdated();
    }

    public int getStatusCode() {
        return delegate == null ? -1 : delegate.getStatusCode();
    }

    public void setStatusCode(int statusCode) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        this.delegate.setStatusCode(statusCode);
        this.fireUpdated();
    }

    public IContactDetailItem getContactDetailItem() {
        return delegate == null ? null : delegate.getContactDetailItem();
    }

    public void setContactDetailItem(IContactDetailItem contactDetailItem) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        this.delegate.setContactDetailItem(contactDetailItem);
        this.fireUpdated();
    }

    public int getContactDetailItemId() {
        return delegate == null ? -1 : delegate.getContactDetailItemId();
    }

    public void setContactDetailItemId(int id) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        this.delegate.setContactDetailItemId(id);
        this.fireUpdated();
    }

    /**
     * Ends the removal begun by setDelegate(null): afterwards exists() is false because the
     * delegate is null, and getters return -1 or null.
     */
    public void setDeleted() {
        this.delegate = null;
        this.myIsBeingRemoved = false;
    }

    private void fireAdded() {
        this.fire(ChangeType.ADDED);
    }

    private void fireUpdated() {
        this.fire(ChangeType.CHANGED);
    }

    private void fireRemoved() {
        // The flag is set before notifying, so a listener calling exists() on this proxy already
        // sees false.
        this.myIsBeingRemoved = true;
        this.fire(ChangeType.REMOVED);
    }

    private void fire(ChangeType kind) {
        // Every event, whatever its kind, goes through this one call to the storage with the proxy
        // itself as informant.
        this.storage.notifyChange(this, kind);
    }


    public boolean isDirty() {
        return this.dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
