// Stand-in for the maker's storage library (com.selroria.common.storage): a stored record that
// could not be read back, or a storage it needs that could not be found. Unchecked: backends throw
// it from load methods that declare nothing, and the front storages catch it.
package com.selroria.common.storage;

public class ParseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ParseException(Throwable cause) {
        super(cause);
    }
}
