// Stand-in for the maker's facility registry (com.selroria.internal.common): no facility is
// registered under the name asked for.
package com.selroria.internal.common;

public class FacilityNotFoundException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacilityNotFoundException(String name) {
        super("Facility not found: " + name);
    }
}
