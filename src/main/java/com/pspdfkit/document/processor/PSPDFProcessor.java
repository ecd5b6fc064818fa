package com.pspdfkit.document.processor;

/** Processes documents (writes changed copies); reports its progress page by page. */
public final class PSPDFProcessor {
    /** Progress of a processing run: the page being processed and the page count. */
    public static final class ProcessorProgress {
        public final int pagesProcessed;
        public final int totalPages;

        public ProcessorProgress(int pagesProcessed, int totalPages) {
            this.pagesProcessed = pagesProcessed;
            this.totalPages = totalPages;
        }
    }
}
