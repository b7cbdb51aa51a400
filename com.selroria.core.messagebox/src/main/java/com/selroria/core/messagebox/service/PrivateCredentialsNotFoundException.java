/*
 * Unchecked PrivateCredentialsException subtype that takes only a message and has no cause
 * constructor.
 */
package com.selroria.core.messagebox.service;

public class PrivateCredentialsNotFoundException extends PrivateCredentialsException {
    private static final long serialVersionUID = -8333023983895712727L;

    public PrivateCredentialsNotFoundException(String message) {
        super(message);
    }

}
