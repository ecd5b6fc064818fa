package com.pspdfkit.exceptions;

/** Thrown when the licence does not allow a feature that is used. */
public class PSPDFInvalidLicenseException extends RuntimeException {

    public PSPDFInvalidLicenseException(String message) {
        super(message);
    }
}
