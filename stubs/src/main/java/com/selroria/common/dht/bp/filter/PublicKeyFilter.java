// Stand-in for the maker's peer network (com.selroria.common.dht.bp.filter): accepts the listings
// whose certificate is for the given public key (X.509-encoded).
package com.selroria.common.dht.bp.filter;

import com.selroria.common.crypto.CipherException;
import com.selroria.common.crypto.CryptoProvider;
import com.selroria.common.dht.bp.Listing;

import java.util.Arrays;

public class PublicKeyFilter implements ListingFilter {

    private final byte[] publicKey;

    public PublicKeyFilter(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public boolean accept(Listing listing) {
        try {
            byte[] key = CryptoProvider.getInstance().parseCertificate(listing.getCertificate()).getPublicKey().getEncoded();
            return Arrays.equals(key, publicKey);
        } catch (CipherException e) {
            return false;
        }
    }
}
