// Stand-in for the maker's verification server (com.xynk.server.verification.exception): the
// server refused a request; the code names the reason (a key of the message bundle, such as
// "error.certificate.expired").
package com.xynk.server.verification.exception;

public class VerificationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final String code;

    public VerificationException(String code) {
        super(code);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
