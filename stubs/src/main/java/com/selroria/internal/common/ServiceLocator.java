// Stand-in for the maker's facility registry (com.selroria.internal.common): facilities registered
// and found by their class name. The stand-in bundle's activator registers its facilities here.
package com.selroria.internal.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceLocator {

    private static final Map<String, Object> facilities = new ConcurrentHashMap<String, Object>();

    private ServiceLocator() {
    }

    public static void register(String name, Object facility) {
        facilities.put(name, facility);
    }

    public static void unregister(String name) {
        facilities.remove(name);
    }

    /** The facility registered under name; FacilityNotFoundException when there is none. */
    public static Object lookup(String name) {
        Object facility = facilities.get(name);
        if (facility == null) {
            throw new FacilityNotFoundException(name);
        }
        return facility;
    }
}
