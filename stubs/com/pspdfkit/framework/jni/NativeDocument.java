package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.apache.pdfbox.Loader;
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
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Stand-in for the native PDF engine's document: opens a PDF (file or bytes, with an optional
 * password) and answers for pages, labels, metadata, permissions, version, outline and saving.
 * PDFBox does the work; every call locks the document, as PDFBox is not thread-safe.
 */
public final class NativeDocument {
    @NonNull final PDDocument pdf;
    private String[] pageLabels;
    private final IdentityHashMap<COSDictionary, Long> annotationIds = new IdentityHashMap<>();

    private NativeDocument(@NonNull PDDocument pdf) {
        this.pdf = pdf;
    }

    /**
     * Opens a PDF from its bytes (kept in memory, so the file it came from may be overwritten).
     * Throws IOException for a broken file or a wrong password.
     */
    @NonNull
    public static NativeDocument open(@NonNull byte[] data, @Nullable String password) throws IOException {
        return new NativeDocument(Loader.loadPDF(data, password));
    }

    public synchronized int getPageCount() {
        return pdf.getNumberOfPages();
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
            try {
                PDPageLabels labels = pdf.getDocumentCatalog().getPageLabels();
                pageLabels = labels != null ? labels.getLabelsByPageIndices() : new String[0];
            } catch (IOException e) {
                pageLabels = new String[0];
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
        int tenths = Math.round(pdf.getVersion() * 10);
        return new NativePDFVersion((byte) (tenths / 10), (byte) (tenths % 10));
    }

    /** The document information entries whose values are strings (dates stay in their PDF form). */
    @NonNull
    public synchronized HashMap<String, String> getMetadata() {
        HashMap<String, String> metadata = new HashMap<>();
        PDDocumentInformation info = pdf.getDocumentInformation();
        for (COSName key : info.getCOSObject().keySet()) {
            String value = info.getCOSObject().getString(key);
            if (value != null) metadata.put(key.getName(), value);
        }
        return metadata;
    }

    @NonNull
    public synchronized EnumSet<NativeDocumentPermissions> getPermissions() {
        AccessPermission p = pdf.getCurrentAccessPermission();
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
        List<PDAnnotation> pdAnnotations = pdf.getPage(pageIndex).getAnnotations();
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
            PDPage source = pdf.getPage(annotation.getAbsolutePageIndex());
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

    /** The outline (bookmarks tree), empty when the document has none. */
    @NonNull
    public synchronized ArrayList<NativeOutlineElement> getOutline() {
        PDDocumentOutline outline = pdf.getDocumentCatalog().getDocumentOutline();
        return outline != null ? NativeOutlineElement.children(this, outline) : new ArrayList<NativeOutlineElement>();
    }

    /**
     * Writes the document into the sink: incrementally (the original bytes plus the changes) or in
     * full; security options, when given, set the new passwords, permissions and version. An
     * encrypted document without them is written incrementally: PDFBox encrypts a full save only
     * under new security, while an update keeps the document's own.
     */
    public synchronized boolean save(@NonNull NativeDataSink sink, boolean incremental, @Nullable NativeDocumentSecurityOptions securityOptions) throws IOException {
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
