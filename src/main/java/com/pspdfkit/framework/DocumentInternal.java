package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.annotations.actions.URIAction;
import com.pspdfkit.bookmarks.BookmarkProvider;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.OutlineElement;
import com.pspdfkit.document.PDFBox;
import com.pspdfkit.document.PDFVersion;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.PSPDFDocumentMetadata;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.document.providers.WritableDataProvider;
import com.pspdfkit.framework.jni.Converters;
import com.pspdfkit.framework.jni.NativeDocument;
import com.pspdfkit.framework.jni.NativeDocumentSaveOptions;
import com.pspdfkit.framework.jni.NativeDocumentSecurityOptions;
import com.pspdfkit.framework.jni.NativeOutlineElement;
import com.pspdfkit.framework.jni.NativePage;
import com.pspdfkit.framework.jni.NativeTextRange;
import com.pspdfkit.utils.Size;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import rx.Scheduler;

/**
 * An open document: the engine's document of its sources' pages, one source after another, and
 * what is read from it once (uid, version, metadata, permissions, page sizes, outline), with its
 * providers and executors.
 */
public final class DocumentInternal {
    @NonNull public final List<DocumentSource> documentSources;
    @NonNull public final NativeDocument nativeDocument;
    @NonNull public final String uid;
    @Nullable public final String title;
    @NonNull public final PDFVersion pdfVersion;
    @NonNull public final PSPDFDocumentMetadata metadata;
    @NonNull public final EnumSet<DocumentPermission> permissions;
    @NonNull public final Size[] pageSizes;
    @NonNull public final List<OutlineElement> outline;
    @NonNull public final AnnotationProvider annotationProvider;
    @NonNull public final BookmarkProvider bookmarkProvider;
    @NonNull private final PageHandle[] pages;
    @NonNull private final ExecutorHolder executors = new ExecutorHolder();

    /**
     * Opens the sources, each with its password (uid and title are the first's); fails with
     * IOException for a file that can't be read, a broken PDF or a wrong password.
     */
    public DocumentInternal(@NonNull List<DocumentSource> documentSources) throws IOException {
        this.documentSources = documentSources;
        // The first source names the document; an empty list throws here.
        DocumentSource source = documentSources.get(0);
        DataProvider provider = source.getDataProvider();
        if (source.isFileSource()) {
            File file = new File(source.getFileUri().getPath());
            // Without a content signature, the uid hashes the path, length and modification time,
            // so it changes when the file is moved or rewritten.
            uid = source.getContentSignature() != null ? source.getContentSignature()
                    : ColorHelper.computeHash((file.getAbsolutePath() + ":" + file.length() + ":" + file.lastModified()).getBytes());
            title = file.getName();
        } else {
            uid = source.getContentSignature() != null ? source.getContentSignature() : provider.getUid();
            title = provider.getTitle();
        }
        List<byte[]> data = new ArrayList<>();
        List<String> passwords = new ArrayList<>();
        for (DocumentSource each : documentSources) {
            // Every source is read wholly into memory before the engine opens them.
            data.add(each.isFileSource() ? Files.readAllBytes(new File(each.getFileUri().getPath()).toPath()) : readAll(each.getDataProvider()));
            passwords.add(each.getPassword());
        }
        // The data and passwords lists are in source order, so entry i of each belongs to source
        // i.
        nativeDocument = NativeDocument.open(data, passwords);
        pdfVersion = Converters.nativePdfVersionToPdfVersion(nativeDocument.getCurrentPdfVersion());
        metadata = PSPDFDocumentMetadata.create(nativeDocument.getMetadata());
        permissions = Converters.nativePermissionsToPermissions(nativeDocument.getPermissions());
        int pageCount = nativeDocument.getPageCount();
        // The handles stay null until getPage makes them.
        pages = new PageHandle[pageCount];
        pageSizes = new Size[pageCount];
        for (int i = 0; i < pageCount; i++) {
            // All page sizes are read once, here, so later size queries do not go to the engine.
            pageSizes[i] = pageSize(i);
        }
        outline = outlineElements(nativeDocument.getOutline());
        annotationProvider = new AnnotationProvider(this);
        bookmarkProvider = new BookmarkProvider();
    }

    private static byte[] readAll(DataProvider provider) {
        // The provider is read in 64 KiB chunks: 150000 bytes come as 65536, 65536 and 18928. Each
        // read must give at least count bytes, or arraycopy throws.
        byte[] data = new byte[(int) provider.getSize()];
        for (int offset = 0; offset < data.length; offset += 65536) {
            int count = Math.min(65536, data.length - offset);
            System.arraycopy(provider.read(count, offset), 0, data, offset, count);
        }
        return data;
    }

    /** Crop box size (media box if there is none), turned with the page's rotation. */
    private Size pageSize(int pageIndex) {
        NativePage page = nativeDocument.getPage(pageIndex);
        android.graphics.RectF box = page.getBox(Converters.pdfBoxToNativeBox(PDFBox.CROP_BOX));
        // A page without a crop box uses its media box.
        if (box == null) box = page.getBox(Converters.pdfBoxToNativeBox(PDFBox.MEDIA_BOX));
        // abs gives a positive size even when the box's corners are swapped.
        float width = Math.abs(box.right - box.left);
        float height = Math.abs(box.top - box.bottom);
        // Only rotations of 0 and 180 keep the orientation: a 612 x 792 page turned 90 or 270
        // gives 792 x 612.
        return page.getRotation() % 180 == 0 ? new Size(width, height) : new Size(height, width);
    }

    private List<OutlineElement> outlineElements(List<NativeOutlineElement> nativeElements) {
        List<OutlineElement> elements = new ArrayList<>(nativeElements.size());
        for (NativeOutlineElement e : nativeElements) {
            // A negative page index means no page target; then a URI makes a link, and with
            // neither there is no action.
            Action action = e.pageIndex >= 0 ? new GoToAction(e.pageIndex) : e.uri != null ? new URIAction(e.uri) : null;
            String pageLabel = e.pageIndex >= 0 ? getPageLabel(e.pageIndex, true) : null;
            // The children are converted recursively, so the tree keeps the engine's shape.
            elements.add(new OutlineElement(e.title, e.color, e.style, action, pageLabel, e.expanded, outlineElements(e.children)));
        }
        return elements;
    }

    public int getPageCount() {
        return pages.length;
    }

    @Nullable
    public String getPageLabel(int pageIndex, boolean substituteWithPlainLabel) {
        return nativeDocument.getPageLabel(pageIndex, substituteWithPlainLabel);
    }

    /** The page's handle, made on first use and kept. */
    @NonNull
    public synchronized PageHandle getPage(int pageIndex) {
        // The method is synchronized, so two threads asking at once share one handle.
        if (pages[pageIndex] == null) {
            pages[pageIndex] = new PageHandle(nativeDocument, pageIndex, nativeDocument.getPage(pageIndex).getRotation());
        }
        return pages[pageIndex];
    }

    /** The rectangles of length characters of the page text from start on; null if there is no text there. */
    @Nullable
    public NativeTextRange getPageTextRange(int pageIndex, int start, int length) {
        return getPage(pageIndex).nativePage.getTextParser().rangeRects(start, length);
    }

    /** Index in the page text of the character at the point (PDF coordinates), or -1. */
    public int getCharIndexAt(int pageIndex, float x, float y) {
        return getPage(pageIndex).nativePage.getTextParser().charIndexAt(x, y);
    }

    @Nullable
    public String getPassword() {
        return documentSources.get(0).getPassword();
    }

    /** The render thread's scheduler at a priority (higher runs first). */
    @NonNull
    public Scheduler getRenderScheduler(int priority) {
        return executors.renderExecutor.getScheduler(priority);
    }

    /**
     * Writes the document to the path: incrementally if the options ask for it, in full when they
     * change password, permissions or version (which needs the document editor licence feature).
     */
    public void save(@NonNull String path, @NonNull DocumentSaveOptions options) throws IOException {
        // Source -1 saves the whole document. The bytes are made in full before the file is
        // opened, so a failed engine save leaves the file as it was.
        byte[] bytes = saveToBytes(-1, options);
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        }
    }

    /** The engine's save options for these options (new security options need the document editor licence feature). */
    @NonNull
    public NativeDocumentSaveOptions convertSaveOptions(@NonNull DocumentSaveOptions options) {
        // A document wrapper over this object is made only to compute the security options.
        return new NativeDocumentSaveOptions(DocumentProcessorUtils.securityOptionsFor(PSPDFDocument.createFromInternalDocument(this), options),
                options.isIncremental());
    }

    /** The whole document's bytes (source -1), or one source's. */
    private byte[] saveToBytes(int source, @NonNull DocumentSaveOptions options) throws IOException {
        NativeDocumentSecurityOptions securityOptions = DocumentProcessorUtils.securityOptionsFor(PSPDFDocument.createFromInternalDocument(this), options);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // This runs before the engine writes, so the written bytes include what the annotation
        // provider prepares.
        annotationProvider.prepareForSave();
        // The engine reports failure with false, which is turned into an IOException here.
        if (!(source < 0 ? nativeDocument.save(new OutputStreamDataSink(bytes), options.isIncremental(), securityOptions)
                : nativeDocument.saveSource(source, new OutputStreamDataSink(bytes), options.isIncremental(), securityOptions))) {
            throw new IOException("Document could not be saved.");
        }
        return bytes.toByteArray();
    }

    /**
     * Saves each source's pages to that source (its file or writable data provider) if annotations
     * changed; true if it saved.
     */
    public boolean saveIfModified(@NonNull DocumentSaveOptions options) throws IOException {
        if (!annotationProvider.isDirty()) {
            return false;
        }
        for (int i = 0; i < documentSources.size(); i++) {
            // Each source gets only its own pages. A failure stops the loop, and sources already
            // written stay written.
            saveToSource(i, options);
        }
        return true;
    }

    private void saveToSource(int index, @NonNull DocumentSaveOptions options) throws IOException {
        DocumentSource source = documentSources.get(index);
        if (source.isFileSource()) {
            byte[] bytes = saveToBytes(index, options);
            // FileOutputStream empties the file on opening; the bytes are already complete by
            // then.
            try (OutputStream out = new FileOutputStream(source.getFileUri().getPath())) {
                out.write(bytes);
            }
            return;
        }
        if (!(source.getDataProvider() instanceof WritableDataProvider)) {
            throw new IOException("The document's data provider can't be written to.");
        }
        WritableDataProvider provider = (WritableDataProvider) source.getDataProvider();
        // The size is taken before saving, as the point where appending starts.
        long originalSize = provider.getSize();
        byte[] bytes = saveToBytes(index, options);
        // An incremental save holds the original bytes first: an appending provider gets only the rest.
        boolean append = options.isIncremental() && provider.supportsAppending() && bytes.length > originalSize;
        // An original of 10000 bytes with an incremental result of 10400 appends only the last
        // 400.
        byte[] written = append ? java.util.Arrays.copyOfRange(bytes, (int) originalSize, bytes.length) : bytes;
        // The calls run in order, and a false from any of them skips the rest.
        if (!provider.startWrite(append ? WritableDataProvider.WriteMode.APPEND_TO_FILE : WritableDataProvider.WriteMode.REWRITE_FILE)
                || !provider.write(written) || !provider.finishWrite()) {
            throw new IOException("Document could not be written to its data provider.");
        }
    }

    /** Saves to the path if annotations changed; true if it saved. */
    public boolean saveIfModifiedToPath(@NonNull String path, @NonNull DocumentSaveOptions options) throws IOException {
        // Nothing is written when annotations are unchanged.
        if (!annotationProvider.isDirty()) {
            return false;
        }
        save(path, options);
        return true;
    }
}
