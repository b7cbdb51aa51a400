/*
 * PrivateCredentialsException subtype whose only constructor requires both a message and an
 * underlying cause.
 */
package com.selroria.core.messagebox.service;

public class PrivateCredentialsStorageException extends PrivateCredentialsException {
    private static final long serialVersionUID = 3676483979849540272L;

    public PrivateCredentialsStorageException(String message, Throwable cause) {
        super(message, cause);
    }

}
