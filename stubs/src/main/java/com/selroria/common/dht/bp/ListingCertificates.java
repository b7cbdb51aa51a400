// Stand-in for the maker's peer network (com.selroria.common.dht.bp), written from its callers: the
// certificates a listing carries. Besides the certificate of the identity's own key a listing may
// carry the endorsement: a certificate that the verification CA issued for the same key.
package com.selroria.common.dht.bp;

import com.selroria.common.certificate.CACertificateNotAvailableException;
import com.selroria.common.certificate.CertificateValidator;
import com.selroria.common.crypto.CipherException;
import com.selroria.common.crypto.CryptoProvider;

import java.util.Arrays;

public final class ListingCertificates {

    private ListingCertificates() {
    }

    /**
     * True when the listing carries an endorsement certificate that the CA issued, valid now, for
     * the key of the listing's own certificate.
     *
     * @throws CACertificateNotAvailableException when the CA's certificate can't be had
     */
    public static boolean hasCaCertificate(Listing listing) throws CACertificateNotAvailableException {
        byte[] endorsement = listing.getEndorsementCertificate();
        if (endorsement == null || !CertificateValidator.isValid(endorsement)) {
            return false;
        }
        try {
            CryptoProvider crypto = CryptoProvider.getInstance();
            byte[] endorsedKey = crypto.parseCertificate(endorsement).getPublicKey().getEncoded();
            byte[] ownKey = crypto.parseCertificate(listing.getCertificate()).getPublicKey().getEncoded();
            return Arrays.equals(endorsedKey, ownKey);
        } catch (CipherException e) {
            return false;
        }
    }
}
