package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDPageLabels;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.RenderDestination;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Stand-in for the native PDF engine's document: opens one PDF or several (its sources, from
 * bytes, each with its own optional password), whose pages follow one another, and answers for
 * pages, labels, metadata, permissions, version, outline (the first source's) and saving. PDFBox
 * does the work; every call locks the document, as PDFBox is not thread-safe.
 */
public final class NativeDocument {
    /** The sources' PDFs, in the order of their pages in the document. */
    @NonNull final List<PDDocument> sources;
    private String[] pageLabels;
    private final IdentityHashMap<COSDictionary, Long> annotationIds = new IdentityHashMap<>();

    private NativeDocument(@NonNull List<PDDocument> sources) {
        this.sources = sources;
    }

    /**
     * Opens a PDF from its bytes (kept in memory, so the file it came from may be overwritten).
     * Throws IOException for a broken file or a wrong password.
     */
    @NonNull
    public static NativeDocument open(@NonNull byte[] data, @Nullable String password) throws IOException {
        return open(Collections.singletonList(data), Collections.singletonList(password));
    }

    /** Opens the sources' PDFs (each from its bytes, with its password) as one document of all their pages. */
    @NonNull
    public static NativeDocument open(@NonNull List<byte[]> data, @NonNull List<String> passwords) throws IOException {
        List<PDDocument> sources = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            sources.add(Loader.loadPDF(data.get(i), passwords.get(i)));
        }
        return new NativeDocument(sources);
    }

    public synchronized int getPageCount() {
        int count = 0;
        for (PDDocument source : sources) {
            count += source.getNumberOfPages();
        }
        return count;
    }

    /** The source holding the page (counted in the document). */
    @NonNull
    synchronized PDDocument sourceOf(int pageIndex) {
        return sources.get(source(pageIndex));
    }

    /** The page's index in its source. */
    synchronized int indexInSource(int pageIndex) {
        return pageIndex - firstPage(source(pageIndex));
    }

    @NonNull
    synchronized PDPage pdPage(int pageIndex) {
        return sourceOf(pageIndex).getPage(indexInSource(pageIndex));
    }

    /** The document's index of the source's page (its index there); -1 for -1. */
    synchronized int pageIndex(@NonNull PDDocument source, int indexInSource) {
        return indexInSource < 0 ? -1 : firstPage(sources.indexOf(source)) + indexInSource;
    }

    private int source(int pageIndex) {
        int source = 0;
        while (source < sources.size() - 1 && pageIndex >= firstPage(source + 1)) {
            source++;
        }
        return source;
    }

    private int firstPage(int source) {
        int first = 0;
        for (int i = 0; i < source; i++) {
            first += sources.get(i).getNumberOfPages();
        }
        return first;
    }

    @NonNull
    public NativePage getPage(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= getPageCount()) {
            throw new IndexOutOfBoundsException("Page index " + pageIndex + " out of range");
        }
        return new NativePage(this, pageIndex);
    }

    private synchronized String[] labels() {
        if (pageLabels == null) {
            pageLabels = new String[getPageCount()];
            for (int source = 0; source < sources.size(); source++) {
                try {
                    PDPageLabels labels = sources.get(source).getDocumentCatalog().getPageLabels();
                    if (labels != null) {
                        String[] own = labels.getLabelsByPageIndices();
                        System.arraycopy(own, 0, pageLabels, firstPage(source), own.length);
                    }
                } catch (IOException e) {
                    // The source's pages have no labels.
                }
            }
        }
        return pageLabels;
    }

    /** The page's label; without one, the page number when substituteWithPlainLabel is set, else null. */
    @Nullable
    public String getPageLabel(int pageIndex, boolean substituteWithPlainLabel) {
        String[] labels = labels();
        if (pageIndex < labels.length && labels[pageIndex] != null) {
            return labels[pageIndex];
        }
        return substituteWithPlainLabel ? String.valueOf(pageIndex + 1) : null;
    }

    /** The first page whose label equals the given one (or, with partialMatching, starts with it, ignoring case). */
    @Nullable
    public Integer getPageIndexForPageLabel(@NonNull String label, boolean partialMatching) {
        String[] labels = labels();
        for (int i = 0; i < labels.length; i++) {
            if (label.equals(labels[i])) return i;
        }
        for (int i = 0; partialMatching && i < labels.length; i++) {
            if (labels[i] != null && labels[i].toLowerCase().startsWith(label.toLowerCase())) return i;
        }
        return null;
    }

    @NonNull
    public synchronized NativePDFVersion getCurrentPdfVersion() {
        int tenths = Math.round(sources.get(0).getVersion() * 10);
        return new NativePDFVersion((byte) (tenths / 10), (byte) (tenths % 10));
    }

    /** The first source's document information entries whose values are strings (dates stay in their PDF form). */
    @NonNull
    public synchronized HashMap<String, String> getMetadata() {
        HashMap<String, String> metadata = new HashMap<>();
        PDDocumentInformation info = sources.get(0).getDocumentInformation();
        for (COSName key : info.getCOSObject().keySet()) {
            String value = info.getCOSObject().getString(key);
            if (value != null) metadata.put(key.getName(), value);
        }
        return metadata;
    }

    /** What every source permits. */
    @NonNull
    public synchronized EnumSet<NativeDocumentPermissions> getPermissions() {
        EnumSet<NativeDocumentPermissions> all = EnumSet.allOf(NativeDocumentPermissions.class);
        for (PDDocument source : sources) {
            all.retainAll(permissions(source.getCurrentAccessPermission()));
        }
        return all;
    }

    private static EnumSet<NativeDocumentPermissions> permissions(AccessPermission p) {
        EnumSet<NativeDocumentPermissions> set = EnumSet.noneOf(NativeDocumentPermissions.class);
        if (p.canPrint()) set.add(NativeDocumentPermissions.PRINTING);
        if (p.canModify()) set.add(NativeDocumentPermissions.MODIFICATION);
        if (p.canExtractContent()) set.add(NativeDocumentPermissions.EXTRACT);
        if (p.canModifyAnnotations()) set.add(NativeDocumentPermissions.ANNOTATIONS_AND_FORMS);
        if (p.canFillInForm()) set.add(NativeDocumentPermissions.FILL_FORMS);
        if (p.canExtractForAccessibility()) set.add(NativeDocumentPermissions.EXTRACT_ACCESSIBILITY);
        if (p.canAssembleDocument()) set.add(NativeDocumentPermissions.ASSEMBLE);
        if (p.canPrintFaithful()) set.add(NativeDocumentPermissions.PRINT_HIGH_QUALITY);
        return set;
    }

    /** The annotations on the page, in the order of its annotation list. */
    @NonNull
    public synchronized ArrayList<NativeAnnotation> getAnnotations(int pageIndex) throws IOException {
        ArrayList<NativeAnnotation> annotations = new ArrayList<>();
        List<PDAnnotation> pdAnnotations = pdPage(pageIndex).getAnnotations();
        for (int i = 0; i < pdAnnotations.size(); i++) {
            annotations.add(new NativeAnnotation(this, pageIndex, pdAnnotations.get(i)));
        }
        return annotations;
    }

    /** The annotation's id: numbered in the order the document first meets its annotations. */
    synchronized long annotationId(@NonNull PDAnnotation annotation) {
        Long id = annotationIds.get(annotation.getCOSObject());
        if (id == null) {
            id = annotationIds.size() + 1L;
            annotationIds.put(annotation.getCOSObject(), id);
        }
        return id;
    }

    /** Draws one annotation alone, its rectangle fitted to the bitmap region (x, y, width, height), on transparent pixels. */
    public synchronized void renderAnnotation(@NonNull NativeAnnotation annotation, @NonNull Bitmap bitmap, int x, int y, int width, int height) {
        try (PDDocument single = new PDDocument()) {
            PDPage source = pdPage(annotation.getAbsolutePageIndex());
            PDAnnotation pdAnnotation = annotation.pdAnnotation;
            PDPage page = new PDPage(source.getCropBox());
            page.getAnnotations().add(pdAnnotation);
            single.addPage(page);
            PDRectangle rect = pdAnnotation.getRectangle();
            float scaleX = width / rect.getWidth();
            float scaleY = height / rect.getHeight();
            BufferedImage image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            // PDFBox clears the page with the background colour first: transparent here.
            graphics.setBackground(new java.awt.Color(0, 0, 0, 0));
            graphics.translate(x - scaleX * (rect.getLowerLeftX() - source.getCropBox().getLowerLeftX()),
                    y - scaleY * (source.getCropBox().getUpperRightY() - rect.getUpperRightY()));
            new PDFRenderer(single).renderPageToGraphics(0, graphics, scaleX, scaleY, RenderDestination.VIEW);
            graphics.dispose();
            bitmap.setPixels(image.getRGB(0, 0, bitmap.getWidth(), bitmap.getHeight(), null, 0, bitmap.getWidth()),
                    0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        } catch (IOException e) {
            throw new IllegalStateException("Annotation could not be rendered", e);
        }
    }

    /** The first source's outline (bookmarks tree), empty when it has none. */
    @NonNull
    public synchronized ArrayList<NativeOutlineElement> getOutline() {
        PDDocumentOutline outline = sources.get(0).getDocumentCatalog().getDocumentOutline();
        return outline != null ? NativeOutlineElement.children(this, outline) : new ArrayList<NativeOutlineElement>();
    }

    /**
     * Writes the document into the sink: incrementally (the original bytes plus the changes) or in
     * full; security options, when given, set the new passwords, permissions and version. An
     * encrypted document without them is written incrementally: PDFBox encrypts a full save only
     * under new security, while an update keeps the document's own. A document of several sources
     * is written in full, as one PDF of all their pages.
     */
    public synchronized boolean save(@NonNull NativeDataSink sink, boolean incremental, @Nullable NativeDocumentSecurityOptions securityOptions) throws IOException {
        if (sources.size() == 1) {
            return saveSource(0, sink, incremental, securityOptions);
        }
        try (PDDocument whole = new PDDocument()) {
            whole.setVersion(sources.get(0).getVersion());
            for (PDDocument source : sources) {
                new PDFMergerUtility().appendDocument(whole, source);
            }
            return write(whole, sink, false, securityOptions);
        }
    }

    /** Writes the source (its index among the sources) into the sink, as save writes a document of one. */
    public synchronized boolean saveSource(int source, @NonNull NativeDataSink sink, boolean incremental, @Nullable NativeDocumentSecurityOptions securityOptions) throws IOException {
        return write(sources.get(source), sink, incremental, securityOptions);
    }

    private static boolean write(@NonNull PDDocument pdf, @NonNull NativeDataSink sink, boolean incremental, @Nullable NativeDocumentSecurityOptions securityOptions) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        incremental |= pdf.isEncrypted();
        if (securityOptions != null) {
            NativePDFVersion version = securityOptions.getPdfVersion();
            pdf.setVersion(version.getMajorVersion() + version.getMinorVersion() / 10f);
            String password = securityOptions.getUserPassword();
            if (password == null || password.isEmpty()) {
                pdf.setAllSecurityToBeRemoved(true);
            } else {
                StandardProtectionPolicy policy = new StandardProtectionPolicy(securityOptions.getOwnerPassword(), password,
                        accessPermission(securityOptions.getPermissions()));
                policy.setEncryptionKeyLength(securityOptions.getKeyLength());
                pdf.protect(policy);
            }
            incremental = false;
        }
        if (incremental) {
            pdf.saveIncremental(out);
        } else {
            pdf.save(out);
        }
        return sink.writeData(out.toByteArray()) & sink.finish();
    }

    private static AccessPermission accessPermission(EnumSet<NativeDocumentPermissions> permissions) {
        AccessPermission p = new AccessPermission();
        p.setCanPrint(permissions.contains(NativeDocumentPermissions.PRINTING));
        p.setCanModify(permissions.contains(NativeDocumentPermissions.MODIFICATION));
        p.setCanExtractContent(permissions.contains(NativeDocumentPermissions.EXTRACT));
        p.setCanModifyAnnotations(permissions.contains(NativeDocumentPermissions.ANNOTATIONS_AND_FORMS));
        p.setCanFillInForm(permissions.contains(NativeDocumentPermissions.FILL_FORMS));
        p.setCanExtractForAccessibility(permissions.contains(NativeDocumentPermissions.EXTRACT_ACCESSIBILITY));
        p.setCanAssembleDocument(permissions.contains(NativeDocumentPermissions.ASSEMBLE));
        p.setCanPrintFaithful(permissions.contains(NativeDocumentPermissions.PRINT_HIGH_QUALITY));
        return p;
    }
}
