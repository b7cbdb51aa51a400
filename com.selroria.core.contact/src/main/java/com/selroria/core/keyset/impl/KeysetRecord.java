/*
 * Wraps a keyset so that edits made through its setters are reported to the owning storage as
 * ADDED, CHANGED or REMOVED changes. Each setter first checks exists(); if it fails, the setter
 * logs an error and does nothing. Removal takes two steps: setKeyset(null) flags the record and
 * reports REMOVED, then the storage calls setDeleted to drop the keyset. Reporting a change does
 * not itself persist anything.
 */
package com.selroria.core.keyset.impl;

import com.selroria.common.crypto.Keyset;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.keyset.KeysetStorage;
import com.selroria.core.model.ChangeType;

import org.apache.log4j.Logger;

public class KeysetRecord implements ManagedKeyset {
    private static final Logger logger = Logger.getLogger(KeysetRecord.class);

    private Keyset keyset;
    private boolean myIsBeingRemoved;
    private final KeysetStorage storage;
    private boolean dirty = false;

    public KeysetRecord(KeysetStorage stor,Keyset ks, boolean new_element) {
        keyset = ks;
        storage = stor;
        // storage is assigned before this call because markAdded reports through it while the
        // constructor is still running.
        if (new_element) markAdded();
    }
    /**
     * Null marks the record removed but keeps the old keyset until the storage calls setDeleted. A
     * non-null keyset always replaces the old one, but fires CHANGED only if it is not equal.
     */
    public void setKeyset(Keyset _keyset) {
        if (_keyset!=null) {
            Keyset oldKeyset = keyset;
            keyset = _keyset;
            if (!keyset.equals(oldKeyset)) markUpdated();
        } else {
            markRemoved();
        }
    }

    public Keyset getKeyset() {
        return keyset;
    }

    /**
     * False once setDeleted has dropped the keyset, and also during removal, while the record
     * still holds its keyset.
     */
    public boolean exists() {
        if (keyset == null) {
            return false;
        }
        return !myIsBeingRemoved;
    }
    public int getId() {
        // Returns -1 when no keyset is held, for example after setDeleted.
        if(keyset == null) return -1;
        return keyset.getId();
    }
    public void setId(int _id) {
        // Records that are removed or being removed are left unchanged and report no change.
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        keyset.setId(_id);
        markUpdated();
    }

    public byte[] getPrivateKey() {
        if(keyset == null) return null;
        return keyset.getPrivateKey();
    }
    public void setPrivateKey(byte[] _priv_key) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        keyset.setPrivateKey(_priv_key);
        markUpdated();
    }

    public byte[] getPublicKey() {
        if(keyset == null) return null;
        return keyset.getPublicKey();
    }
    public void setPublicKey(byte[] _pub_key) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        keyset.setPublicKey(_pub_key);
        markUpdated();
    }

    public byte[] getCertificate() {
        if(keyset == null) return null;
        return keyset.getCertificate();
    }
    public void setCertificate(byte[] _certificate) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        keyset.setCertificate(_certificate);
        markUpdated();
    }
    /**
     * The storage calls this after listeners have seen the REMOVED change. It clears the removal
     * flag, so exists() stays false only because keyset is now null.
     */
    public void setDeleted() {
        keyset = null;
        myIsBeingRemoved = false;
    }

    private void markAdded() {
        fireChange(ChangeType.ADDED);
    }
    private void markUpdated() {
        fireChange(ChangeType.CHANGED);
    }
    private void markRemoved() {
        myIsBeingRemoved = true;
        fireChange(ChangeType.REMOVED);
    }
    private void fireChange(ChangeType action) {
        storage.recordChange(this, action);
    }

    /**
     * The storage sets this to true on each reported change; nothing in this class clears it.
     */
    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
