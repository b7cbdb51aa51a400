/*
 * Receives the keyset that LoadKeysetTask builds from a matching row and copies it into the
 * builder that JdbcKeysetRegistry.getKeyset returns; with no matching row, accept is never called.
 */
package com.selroria.core.keyset.impl.jdbc;

import com.selroria.common.crypto.Keyset;
import com.selroria.common.storage.backend.MetricsSink;

/**
 * Copies a loaded keyset field by field into the target given at construction.
 */
class KeysetCopyCallback implements MetricsSink {
    final JdbcKeysetRegistry owner;

    private final Keyset target;

    KeysetCopyCallback(JdbcKeysetRegistry owner, Keyset target) {
        this.owner = owner;
        this.target = target;
    }

    public void copyFrom(Keyset source) {
        target.setId(source.getId());
        target.setPrivateKey(source.getPrivateKey());
        target.setPublicKey(source.getPublicKey());
        target.setCertificate(source.getCertificate());
    }

    /**
     * Any object that is not a Keyset fails this cast with a ClassCastException.
     */
    public void accept(Object obj) {
        copyFrom((Keyset) obj);
    }
}
