// Stand-in for the maker's encoding helpers (com.selroria.common.util), written from its callers:
// objects to bytes and back by Java serialisation, and strings to bytes in a named charset.
package com.selroria.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;

public final class Encoder {

    private Encoder() {
    }

    /** The serialised form of the object; IllegalArgumentException when it can't be serialised. */
    public static byte[] toBytes(Object o) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(o);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot serialise " + o + ": " + e, e);
        }
    }

    /**
     * The object serialised in data. Classes are loaded through this bundle, which imports every
     * exported package; IllegalArgumentException when the data is no serialised object.
     */
    public static Object fromBytes(byte[] data) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot deserialise: " + e, e);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Cannot deserialise: " + e, e);
        }
    }

    public static byte[] stringToBytes(String s, String charsetName) {
        return s.getBytes(Charset.forName(charsetName));
    }
}
