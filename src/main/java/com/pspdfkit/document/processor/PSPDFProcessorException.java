package com.pspdfkit.document.processor;

/** Thrown when processing a document fails. */
public class PSPDFProcessorException extends RuntimeException {
    /**
     * Unchecked, so callers of the processor need not declare or catch it.
     */
    public PSPDFProcessorException(String message) {
        super(message);
    }
}
