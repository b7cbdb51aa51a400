// Stand-in for the maker's peer network (com.selroria.common.dht.bp.filter): accepts the listings
// that belong to the identity: published under its unified id and carrying the identity signed
// with the key of the listing's certificate. The identity may have been signed as its URI, without
// the identity:// prefix, or as its unified id; any of these counts.
package com.selroria.common.dht.bp.filter;

import com.selroria.common.crypto.CipherException;
import com.selroria.common.crypto.CryptoProvider;
import com.selroria.common.dht.bp.Listing;
import com.selroria.common.nodeid.UnifiedID;

import java.nio.charset.StandardCharsets;

public class IdentityFilter implements ListingFilter {

    private static final String IDENTITY_PREFIX = "identity://";

    private final String identity;

    public IdentityFilter(String identity) {
        this.identity = identity;
    }

    public boolean accept(Listing listing) {
        String unifiedId = UnifiedID.parse(identity).toString();
        if (listing.getUnifiedId() == null || !unifiedId.equals(UnifiedID.parse(listing.getUnifiedId()).toString())) {
            return false;
        }
        String bare = identity.startsWith(IDENTITY_PREFIX) ? identity.substring(IDENTITY_PREFIX.length()) : identity;
        String[] forms = { identity, bare, IDENTITY_PREFIX + bare, unifiedId };
        try {
            for (int i = 0; i < forms.length; i++) {
                if (CryptoProvider.getInstance().verify(listing.getCertificate(),
                        forms[i].getBytes(StandardCharsets.UTF_8), listing.getSignature())) {
                    return true;
                }
            }
        } catch (CipherException e) {
            // a listing whose certificate can't be read belongs to no one
        }
        return false;
    }
}
