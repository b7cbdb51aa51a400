/*
 * A CertificateSupplier that ignores its criterion and returns a one-element collection holding
 * the certificate of the SFInfo given to the constructor. The messenger reference is only stored.
 */
package com.selroria.core.messagebox.service.impl;

import com.selroria.common.crypto.CertificateSupplier;
import com.xynk.server.dht.config.model.SFInfo;

import java.util.Collection;
import java.util.Collections;

/**
 * <p>Simple callback implementation to get SF certificates.
 */
class SFCertificateSource implements CertificateSupplier {
    
    final SFMessenger messenger;
    private final SFInfo sfInfo;

    
    SFCertificateSource(SFMessenger messenger, SFInfo sfInfo) {
        this.messenger = messenger;
        this.sfInfo = sfInfo;
    }
    
    /**
     * <p>Simply returns the SFInfo certificate
     *
     */
    public Collection getCertificates(Object certificateCriterion) {
        // Collections.singletonList gives callers an immutable list.
        return (Collection) Collections.singletonList(sfInfo.getCertificate());
    }
}
