package com.pspdfkit.exceptions;

/** Thrown when the licence does not allow what was asked. */
public class PSPDFInvalidLicenseException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public PSPDFInvalidLicenseException(String message) {
        super(message);
    }
}
