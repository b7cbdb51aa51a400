package com.selroria.core.identity.model;

import com.selroria.core.pending.PendingIdentity;
import com.selroria.core.pending.PendingIdentityStorage;
import com.selroria.core.model.ChangeType;

import java.security.KeyPair;

/**
 * A proxy around a pending identity that notifies its storage about every change made through it.
 */
public class IdentityProxy implements ManagedIdentity {

    private PendingIdentity delegate;
    /**
     * Set only by fireRemoved. While true, exists() is false and every setter is ignored.
     */
    private boolean myIsBeingRemoved;
    private final PendingIdentityStorage storage;
    /**
     * The proxy never reads this flag itself; only callers set and clear it.
     */
    private boolean dirty = false;

    /**
     * Constructor. Pass {@code true} for {@code added} to notify the storage that the item has been added.
     *
     * @param storage  The identity storage notified about changes
     * @param delegate The identity wrapped by this proxy
     * @param added    {@code true} when this proxy is used on an "add" notification, {@code false} when used within a change notification or removal.
     */
    public IdentityProxy(PendingIdentityStorage storage, PendingIdentity delegate, boolean added) {
        this.delegate = delegate;
        this.storage = storage;
        // ADDED fires only after both fields are assigned, so the storage receives a fully built
        // proxy.
        if (added) {
            this.fireAdded();
        }
    }

    /**
     * Passing null does not clear the delegate. It marks removal and fires REMOVED; setDeleted
     * clears the delegate later. An equal replacement fires nothing. If the old delegate was null,
     * CHANGED fires when equals(null) returns false.
     */
    public void setDelegate(PendingIdentity delegate) {
        if (delegate == null) {
            this.fireRemoved();
            return;
        }
        PendingIdentity oldDelegate = this.delegate;
        this.delegate = delegate;
        if (!this.delegate.equals(oldDelegate)) {
            this.fireUpdated();
        }
    }

    /**
     * Utility method useful to get the delegate of the proxy
     *
     * @return The delegate
     */
    public PendingIdentity getDelegate() {
        return this.delegate;
    }

    /**
     * False both before the delegate is set and while a removal is pending.
     */
    public boolean exists() {
        if (null == this.delegate) {
            return false;
        }
        return !this.myIsBeingRemoved;
    }

    public int getId() {
        // Getters only check for null, so they still read the delegate while a removal is pending.
        // Without a delegate they return -1, 0 or null.
        return this.delegate == null ? -1 : this.delegate.getId();
    }

    public void setId(int id) {
        // Setters on a missing or removed identity return silently and fire no event.
        if (!this.exists()) {
            return;
        }
        this.delegate.setId(id);
        this.fireUpdated();
    }

    public long getTimestamp() {
        return this.delegate == null ? 0 : this.delegate.getTimestamp();
    }

    public void setTimestamp(long instant) {
        if (!this.exists()) {
            return;
        }
        this.delegate.setTimestamp(instant);
        this.fireUpdated();
    }

    public String getIdentityKey() {
        return this.delegate == null ? null : this.delegate.getIdentityKey();
    }

    public void setIdentity(String key) {
        if (!this.exists()) {
            return;
        }
        this.delegate.setIdentity(key);
        this.fireUpdated();
    }

    public String getIdentity() {
        return this.delegate == null ? null : this.delegate.getIdentity();
    }

    public void setIdentityKey(String identity) {
        if (!this.exists()) {
            return;
        }
        this.delegate.setIdentityKey(identity);
        this.fireUpdated();
    }

    public byte[] getCertificate() {
        return this.delegate == null ? null : this.delegate.getCertificate();
    }

    public void setCertificate(byte[] certificate) {
        if (!this.exists()) {
            return;
        }
        this.delegate.setCertificate(certificate);
        this.fireUpdated();
    }

    public byte[] getEncryptedKey() {
        return this.delegate == null ? null : this.delegate.getEncryptedKey();
    }

    public void setEncryptedKey(byte[] encriptedKey) {
        if (!this.exists()) {
            return;
        }
        this.delegate.setEncryptedKey(encriptedKey);
        this.fireUpdated();
    }

    public byte[] getSignature() {
        return this.delegate == null ? null : this.delegate.getSignature();
    }

    public void setSignature(byte[] signature) {
        if (!this.exists()) {
            return;
        }
        this.delegate.setSignature(signature);
        this.fireUpdated();
    }

    public int getType() {
        return this.delegate == null ? -1 : this.delegate.getType();
    }

    public void setContactDetailItemId(int id) {
        if (!this.exists()) {
            return;
        }
        this.delegate.setContactDetailItemId(id);
        this.fireUpdated();
    }

    public KeyPair getKeyPair() {
        return this.delegate == null ? null : this.delegate.getKeyPair();
    }

    /**
     * One CHANGED fires even though the delegate writes two fields.
     */
    public void setKeyPair(KeyPair keyPair) {
        if (!this.exists()) {
            return;
        }
        this.delegate.setKeyPair(keyPair);
        this.fireUpdated();
    }

    public void reset() {
        if (!this.exists()) {
            return;
        }
        this.delegate.reset();
        this.fireUpdated();
    }

    /**
     * No event fires here. Afterwards exists() stays false because the delegate is null.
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
        this.myIsBeingRemoved = true;
        this.fire(ChangeType.REMOVED);
    }

    private void fire(ChangeType kind) {
        this.storage.onPendingIdentityChanged(this, kind);
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
