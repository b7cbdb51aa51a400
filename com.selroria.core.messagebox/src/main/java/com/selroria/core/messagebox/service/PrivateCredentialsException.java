/*
 * Unchecked base exception for private-credential failures. Its constructors pass a message, and
 * optionally a cause, to RuntimeException, so callers need not declare it.
 */
package com.selroria.core.messagebox.service;

/**
 * Superclass of the private credentials exceptions.
 */
public class PrivateCredentialsException extends RuntimeException {
    
    private static final long serialVersionUID = -3007897933917555552L;
    
    public PrivateCredentialsException(String message) {
        super(message);
    }
    
    public PrivateCredentialsException(String message, Throwable cause) {
        super(message, cause);
    }
}
