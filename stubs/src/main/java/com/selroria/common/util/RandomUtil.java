// Stand-in for the maker's random helpers (com.selroria.common.util), written from its callers.
package com.selroria.common.util;

import java.security.SecureRandom;

public final class RandomUtil {

    private static final SecureRandom random = new SecureRandom();
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private RandomUtil() {
    }

    /** A fresh unguessable token: 128 random bits as 32 hexadecimal digits. */
    public static String generateStringToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
            chars[2 * i + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(chars);
    }
}
