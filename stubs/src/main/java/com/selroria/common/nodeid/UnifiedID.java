// Stand-in for the maker's node ids (com.selroria.common.nodeid), written from its callers: the
// key under which an identity is found in the peer network, the SHA-1 of the identity (without the
// identity:// prefix, trimmed, in lower case), written "uid:" and 40 hexadecimal digits. Nodes
// have ids of the same form.
package com.selroria.common.nodeid;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

public final class UnifiedID implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String PREFIX = "uid:";
    private static final String IDENTITY_PREFIX = "identity://";
    private static final int LENGTH = 20;
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private final byte[] id;
    /** The identity the id was made from; null for an id parsed from its string form. */
    private final String identity;

    private UnifiedID(byte[] id, String identity) {
        this.id = id;
        this.identity = identity;
    }

    /**
     * The id of an identity, given with or without the identity:// prefix
     * ("identity://emailaddress/ann@example.com" and "emailaddress/ann@example.com" give the same).
     */
    public static UnifiedID fromIdentityURI(String identityURI) {
        String identity = identityURI.trim();
        if (identity.startsWith(IDENTITY_PREFIX)) {
            identity = identity.substring(IDENTITY_PREFIX.length());
        }
        identity = identity.toLowerCase(Locale.ROOT);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(identity.getBytes(StandardCharsets.UTF_8));
            return new UnifiedID(digest, identity);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-1 is not available", e);
        }
    }

    /** The id written by toString, or, for any other text, the id of that identity. */
    public static UnifiedID parse(String s) {
        String text = s.trim();
        if (text.startsWith(PREFIX) && text.length() == PREFIX.length() + 2 * LENGTH) {
            byte[] id = new byte[LENGTH];
            for (int i = 0; i < LENGTH; i++) {
                int hi = Character.digit(text.charAt(PREFIX.length() + 2 * i), 16);
                int lo = Character.digit(text.charAt(PREFIX.length() + 2 * i + 1), 16);
                if (hi < 0 || lo < 0) {
                    return fromIdentityURI(text);
                }
                id[i] = (byte) ((hi << 4) | lo);
            }
            return new UnifiedID(id, null);
        }
        return fromIdentityURI(text);
    }

    /** The id that the listings of a public key are found under: the key's name is its identity. */
    public static UnifiedID fromKeyName(String keyName) {
        return parse(keyName);
    }

    /** A new random id, as a node takes when it starts. */
    public static UnifiedID random() {
        byte[] id = new byte[LENGTH];
        new SecureRandom().nextBytes(id);
        return new UnifiedID(id, null);
    }

    /** The identity it was made from, when known, else the id. */
    public String toDisplayString() {
        return identity != null ? identity + " (" + toString() + ")" : toString();
    }

    public String toString() {
        char[] chars = new char[2 * LENGTH];
        for (int i = 0; i < LENGTH; i++) {
            chars[2 * i] = HEX[(id[i] >> 4) & 0xf];
            chars[2 * i + 1] = HEX[id[i] & 0xf];
        }
        return PREFIX + new String(chars);
    }

    public boolean equals(Object o) {
        return o instanceof UnifiedID && Arrays.equals(id, ((UnifiedID) o).id);
    }

    public int hashCode() {
        return Arrays.hashCode(id);
    }
}
