/*
 * A checked exception for SF info that could not be loaded. Both constructors use the same
 * message, and one also keeps a cause.
 */
package com.selroria.core.messagebox.service.impl;

class SFNotAvailableException extends Exception {
    private static final long serialVersionUID = 1438522859736392576L;
    
    SFNotAvailableException() {
        super("Unable to load SF Info");
    }
    
    SFNotAvailableException(Throwable throwable) {
        super("Unable to load SF Info", throwable);
    }
}
