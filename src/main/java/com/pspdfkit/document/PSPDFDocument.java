/*
 * Public document facade whose state all lives in one shared internal document object; every
 * query, render and save delegates to it. Page-based methods check the index against getPageCount
 * before touching internal pages. Rendering builds either a region request or a full-page request
 * for the bitmap renderer, and the blocking render waits on the asynchronous one. Save overloads
 * without options fall back to options derived from the document sources. Asynchronous saves wrap
 * the same internal calls and subscribe on a scheduler taken from the internal document.
 */
package com.pspdfkit.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.bookmarks.BookmarkProvider;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.document.providers.WritableDataProvider;
import com.pspdfkit.framework.BitmapRenderer;
import com.pspdfkit.framework.CropRequest;
import com.pspdfkit.framework.DocumentInternal;
import com.pspdfkit.framework.FlaggedRequest;
import com.pspdfkit.framework.jni.Converters;
import com.pspdfkit.framework.jni.NativePDFVersion;
import com.pspdfkit.framework.jni.NativeTextRange;
import com.pspdfkit.utils.Size;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import rx.Completable;
import rx.Observable;
import rx.Single;

public class PSPDFDocument {
    /**
     * The only state; wrappers around the same internal object see each other's changes.
     */
    private final DocumentInternal internalDocument;
    @NonNull
    private static final PageRenderConfiguration defaultRenderConfiguration;
    
    @NonNull
    public static PSPDFDocument createFromInternalDocument(final DocumentInternal documentInternal) {
        return new PSPDFDocument(documentInternal);
    }
    
    private PSPDFDocument(final DocumentInternal internalDocument) {
        super();
        this.internalDocument = internalDocument;
    }
    
    public DocumentInternal getInternal() {
        return this.internalDocument;
    }
    
    @NonNull
    public String getUid() {
        return this.internalDocument.uid;
    }
    
    @Nullable
    public Uri getUri() {
        // Reads only the first source; the others are reachable through getDocumentSources.
        return Collections.unmodifiableList(this.internalDocument.documentSources).get(0).getFileUri();
    }
    
    @NonNull
    public DocumentSource getDocumentSource() {
        return Collections.unmodifiableList(this.internalDocument.documentSources).get(0);
    }
    
    @NonNull
    public PDFVersion getPDFVersion() {
        return this.internalDocument.pdfVersion;
    }
    
    @Deprecated
    @Nullable
    public List<Uri> getUriList() {
        // Builds a new mutable list holding each source's file URI, in source order.
        final List<DocumentSource> unmodifiableList = Collections.unmodifiableList(this.internalDocument.documentSources);
        final ArrayList<Uri> list = new ArrayList<Uri>(unmodifiableList.size());
        final Iterator<DocumentSource> iterator = unmodifiableList.iterator();
        while (iterator.hasNext()) {
            list.add(iterator.next().getFileUri());
        }
        return list;
    }
    
    @NonNull
    public List<DocumentSource> getDocumentSources() {
        // Read-only view backed by the internal list, so later internal changes are visible but
        // callers cannot modify it.
        return Collections.unmodifiableList(this.internalDocument.documentSources);
    }
    
    public int getPageCount() {
        return this.internalDocument.getPageCount();
    }
    
    @Nullable
    public Integer getPageIndexForPageLabel(@NonNull final String label, final boolean partialMatching) {
        // Goes straight to the native document with no page-range checks.
        return this.internalDocument.nativeDocument.getPageIndexForPageLabel(label, partialMatching);
    }
    
    public String getPageLabel(final int pageIndex, final boolean substituteWithPlainLabel) {
        return this.internalDocument.getPageLabel(pageIndex, substituteWithPlainLabel);
    }
    
    public PSPDFDocumentMetadata getMetadata() {
        return this.getInternal().metadata;
    }
    
    public EnumSet<DocumentPermission> getPermissions() {
        // Cloning gives the caller an independent set, so editing it never changes the document's
        // permissions.
        return this.getInternal().permissions.clone();
    }
    
    public boolean hasPermission(@NonNull final DocumentPermission documentPermission) {
        return this.getPermissions() != null && this.getPermissions().contains(documentPermission);
    }
    
    @NonNull
    public String getPageText(@IntRange(from = 0L) final int pageIndex) {
        // Valid indices run from 0 to pageCount - 1; with 5 pages, index 5 throws here.
        if (pageIndex < 0 || pageIndex >= this.getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        }
        return this.internalDocument.getPage(pageIndex).text;
    }
    
    @NonNull
    public String getPageText(@IntRange(from = 0L) final int pageIndex, final int startIndex, final int length) {
        if (pageIndex < 0 || pageIndex >= this.getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        }
        // startIndex and length are forwarded unchecked to the native text parser.
        return this.internalDocument.getPage(pageIndex).nativePage.getTextParser().textForRange(startIndex, length);
    }
    
    @NonNull
    public String getPageText(@IntRange(from = 0L) final int pageIndex, @NonNull final RectF rect) {
        if (pageIndex < 0 || pageIndex >= this.getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        }
        return this.internalDocument.getPage(pageIndex).nativePage.getTextParser().textBoundedByRect(rect);
    }
    
    public int getPageTextLength(@IntRange(from = 0L) final int pageIndex) {
        if (pageIndex < 0 || pageIndex >= this.getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        }
        // Character count as reported by the same native text parser that the range-based text
        // methods use.
        return this.internalDocument.getPage(pageIndex).nativePage.getTextParser().count();
    }
    
    @NonNull
    public AnnotationProvider getAnnotationProvider() {
        return this.internalDocument.annotationProvider;
    }
    
    @NonNull
    public BookmarkProvider getBookmarkProvider() {
        return this.internalDocument.bookmarkProvider;
    }
    
    @NonNull
    public List<OutlineElement> getOutline() {
        return this.internalDocument.outline;
    }
    
    @NonNull
    public List<RectF> getPageTextRects(@IntRange(from = 0L) final int pageIndex, final int startIndex, final int length) {
        if (pageIndex < 0 || pageIndex >= this.getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        }
        // A null native range becomes a new empty list, so callers always get a non-null list.
        final NativeTextRange pageTextRange = this.getInternal().getPageTextRange(pageIndex, startIndex, length);
        if (pageTextRange == null) {
            return new ArrayList<RectF>();
        }
        return pageTextRange.getRects();
    }
    
    public int getCharIndexAt(@IntRange(from = 0L) final int pageIndex, final float x, final float y) {
        if (pageIndex < 0 || pageIndex >= this.getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        }
        // Coordinates are passed unchanged to the internal document.
        return this.getInternal().getCharIndexAt(pageIndex, x, y);
    }
    
    public Size getPageSize(@IntRange(from = 0L) final int pageIndex) {
        final int pageCount = this.getPageCount();
        if (pageIndex < 0 || pageIndex >= pageCount) {
            // The message uses half-open interval notation: with 3 pages, index 3 reports the
            // interval [0, 3[.
            throw new IllegalArgumentException(String.format(Locale.getDefault(), "Invalid page number passed: %d. Page number has to be in the interval [0, %d[", pageIndex, pageCount));
        }
        // Served from the size array cached on the internal document, without asking the page
        // object.
        return this.internalDocument.pageSizes[pageIndex];
    }
    
    public RectF getPageBox(@IntRange(from = 0L) final int pageIndex, @NonNull final PDFBox pdfBox) {
        if (pageIndex < 0 || pageIndex >= this.getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        }
        if (pdfBox == null) {
            throw new IllegalArgumentException("Page box parameter must not be null.");
        }
        final DocumentInternal internalDocument = this.getInternal();
        // Fallback order: the requested box; then the media box if CROP_BOX was asked for and is
        // missing; then a box built from the page size.
        final RectF pageBox = internalDocument.getPage(pageIndex).getPageBox(pdfBox);
        if (pageBox == null) {
            if (pdfBox == PDFBox.CROP_BOX) {
                final RectF mediaBox = internalDocument.getPage(pageIndex).getPageBox(PDFBox.MEDIA_BOX);
                if (mediaBox != null) {
                    return mediaBox;
                }
            }
            final Size size = internalDocument.pageSizes[pageIndex];
            // The top coordinate is the page height and the bottom is 0; for a 612 by 792 page the
            // result is RectF(0, 792, 612, 0).
            return new RectF(0.0f, size.height, size.width, 0.0f);
        }
        return pageBox;
    }
    
    public Bitmap renderPageToBitmap(@NonNull final Context context, final int pageIndex, final int width, final int height) {
        return this.renderPageToBitmap(context, pageIndex, width, height, PSPDFDocument.defaultRenderConfiguration);
    }
    
    public Bitmap renderPageToBitmap(@NonNull final Context context, final int pageIndex, final int width, final int height, @NonNull final PageRenderConfiguration pageRenderConfiguration) {
        if (pageIndex < 0 || pageIndex >= this.getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        }
        try {
            // Blocks the calling thread until the observable finishes; single() also requires
            // exactly one emitted bitmap.
            return this.renderPageToBitmapAsync(context, pageIndex, width, height, pageRenderConfiguration).toBlocking().single();
        }
        catch (RuntimeException ex) {
            // Rx wraps errors in a RuntimeException, so an IllegalArgumentException cause is
            // unwrapped to match the validation errors above; any other exception is rethrown
            // unchanged.
            if (ex.getCause() instanceof IllegalArgumentException) {
                throw (IllegalArgumentException)ex.getCause();
            }
            throw ex;
        }
    }
    
    public Observable<Bitmap> renderPageToBitmapAsync(@NonNull final Context context, final int pageIndex, final int width, final int height) {
        return this.renderPageToBitmapAsync(context, pageIndex, width, height, PSPDFDocument.defaultRenderConfiguration);
    }
    
    public Observable<Bitmap> renderPageToBitmapAsync(@NonNull final Context context, @IntRange(from = 0L) final int pageIndex, final int width, final int height, @NonNull final PageRenderConfiguration pageRenderConfiguration) {
        if (pageIndex < 0 || pageIndex >= this.getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        }
        Bitmap reuseBitmap;
        // A reuse bitmap must match both dimensions exactly; a 200 by 300 bitmap is rejected when
        // width 200 and height 400 are requested.
        if ((reuseBitmap = pageRenderConfiguration.reuseBitmap) != null && (reuseBitmap.getWidth() != width || pageRenderConfiguration.reuseBitmap.getHeight() != height)) {
            throw new IllegalArgumentException("Reusable bitmap has to be the same size as passed width and height.");
        }
        // Region mode maps the full page to regionFullPageWidth by regionFullPageHeight and
        // renders only the window starting at regionX, regionY with size width by height.
        if (pageRenderConfiguration.renderRegion) {
            // Receives the same reuse-bitmap, size and colour options as the full-page path.
            final CropRequest.CropRequestBuilder cropRequestBuilder = new CropRequest.CropRequestBuilder(this.getInternal(), pageIndex).setRotation(10);
            final CropRequest.CropRequestBuilder regionRequestBuilder = cropRequestBuilder.setReusableBitmap(pageRenderConfiguration.reuseBitmap).setWidth(width).setHeight(height).setBackgroundColor(pageRenderConfiguration.paperColor).setToGrayscale(pageRenderConfiguration.toGrayscale).setInverted(pageRenderConfiguration.invertColors);
            // The fields named right and bottom carry the full-page dimensions, not the edges of
            // the rendered window.
            regionRequestBuilder.right = pageRenderConfiguration.regionFullPageWidth;
            regionRequestBuilder.bottom = pageRenderConfiguration.regionFullPageHeight;
            regionRequestBuilder.left = pageRenderConfiguration.regionX;
            regionRequestBuilder.top = pageRenderConfiguration.regionY;
            return BitmapRenderer.renderPageRegion2(regionRequestBuilder.build());
        }
        final FlaggedRequest.FlaggedRequestBuilder flaggedRequestBuilder = new FlaggedRequest.FlaggedRequestBuilder(this.getInternal(), pageIndex).setRotation(10);
        // Only the full-page path applies useCache; the region path never reads it.
        flaggedRequestBuilder.enabled = pageRenderConfiguration.useCache;
        return BitmapRenderer.renderFullPage2(flaggedRequestBuilder.setReusableBitmap(pageRenderConfiguration.reuseBitmap).setWidth(width).setHeight(height).setBackgroundColor(pageRenderConfiguration.paperColor).setToGrayscale(pageRenderConfiguration.toGrayscale).setInverted(pageRenderConfiguration.invertColors).build());
    }
    
    public void save(@NonNull final String path) throws IOException {
        // The default options are recomputed from the current sources on every call.
        this.save(path, this.getDefaultDocumentSaveOptions());
    }
    
    public void save(@NonNull final String path, @NonNull final DocumentSaveOptions documentSaveOptions) throws IOException {
        this.internalDocument.save(path, documentSaveOptions);
    }
    
    public boolean saveIfModified() throws IOException {
        return this.saveIfModified(this.getDefaultDocumentSaveOptions());
    }
    
    public boolean saveIfModified(@NonNull final DocumentSaveOptions documentSaveOptions) throws IOException {
        return this.internalDocument.saveIfModified(documentSaveOptions);
    }
    
    public boolean saveIfModified(@NonNull final String path) throws IOException {
        return this.saveIfModified(path, this.getDefaultDocumentSaveOptions());
    }
    
    public boolean saveIfModified(@NonNull final String path, @NonNull final DocumentSaveOptions documentSaveOptions) throws IOException {
        // Writes to the given path through a different internal method from the sourceless
        // overload above.
        return this.internalDocument.saveIfModifiedToPath(path, documentSaveOptions);
    }
    
    public Completable saveAsync(@NonNull final String path) {
        return this.saveAsync(path, this.getDefaultDocumentSaveOptions());
    }
    
    public Completable saveAsync(@NonNull final String path, @NonNull final DocumentSaveOptions documentSaveOptions) {
        // Runs when the Completable is created, not when it is subscribed, so a null path throws
        // synchronously.
        if (path == null) {
            throw new IllegalArgumentException("Path must not be null!");
        }
        // fromCallable defers the save until subscription; if nothing subscribes, nothing is
        // written.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                PSPDFDocument.this.internalDocument.save(path, documentSaveOptions);
                return null;
            }
        }).subscribeOn(this.internalDocument.getRenderScheduler(10));
    }
    
    public Single<Boolean> saveIfModifiedAsync() {
        return this.saveIfModifiedAsync(this.getDefaultDocumentSaveOptions());
    }
    
    public Single<Boolean> saveIfModifiedAsync(@NonNull final DocumentSaveOptions documentSaveOptions) {
        // Deferred in the same way; the Single emits whatever the internal saveIfModified returns.
        return Single.<Boolean>fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return PSPDFDocument.this.internalDocument.saveIfModified(documentSaveOptions);
            }
        }).subscribeOn(this.internalDocument.getRenderScheduler(10));
    }
    
    public Single<Boolean> saveIfModifiedAsync(@NonNull final String path) {
        return this.saveIfModifiedAsync(path, this.getDefaultDocumentSaveOptions());
    }
    
    public Single<Boolean> saveIfModifiedAsync(@NonNull final String path, @NonNull final DocumentSaveOptions documentSaveOptions) {
        if (path == null) {
            throw new IllegalArgumentException("Path must not be null!");
        }
        return Single.<Boolean>fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return PSPDFDocument.this.internalDocument.saveIfModifiedToPath(path, documentSaveOptions);
            }
        }).subscribeOn(this.internalDocument.getRenderScheduler(10));
    }
    
    public boolean wasModified() {
        // Modification is tracked only through the annotation provider's dirty flag.
        return this.getAnnotationProvider().isDirty();
    }
    
    @NonNull
    public DocumentSaveOptions getDefaultDocumentSaveOptions() {
        final DocumentInternal internalDocument = this.internalDocument;
        // The first source's password becomes the password in the returned options.
        final String password = internalDocument.documentSources.get(0).getPassword();
        final Iterator<DocumentSource> iterator = internalDocument.documentSources.iterator();
        boolean onlyUnencryptedFileSources = true;
        // Incremental saving is allowed when every source is an unencrypted file.
        checkSources: {
            while (iterator.hasNext()) {
                final DocumentSource source = iterator.next();
                // Stops at the first source that is not a file or has a password; two unencrypted
                // file sources give true, while one file with a password gives false.
                if (!onlyUnencryptedFileSources || !source.isFileSource() || source.getPassword() != null) {
                    onlyUnencryptedFileSources = false;
                    break checkSources;
                }
            }
            // Reached only when the loop ends without breaking.
            onlyUnencryptedFileSources = true;
        }
        boolean incremental = onlyUnencryptedFileSources;
        if (!onlyUnencryptedFileSources) {
            // Second chance for incremental saving: exactly one source, with no password, whose
            // data provider is writable and supports appending; any multi-source case that failed
            // above stays false.
            incremental = (internalDocument.documentSources.size() == 1 && internalDocument.documentSources.get(0).getPassword() == null && internalDocument.documentSources.get(0).getDataProvider() instanceof WritableDataProvider && ((WritableDataProvider)internalDocument.documentSources.get(0).getDataProvider()).supportsAppending() && true);
        }
        final NativePDFVersion currentPdfVersion = internalDocument.nativeDocument.getCurrentPdfVersion();
        // Permissions are cloned so that editing the options does not alter the document's set,
        // and the PDF version is the document's current native version converted.
        return new DocumentSaveOptions(password, internalDocument.permissions.clone(), incremental, Converters.nativePdfVersionToPdfVersion(currentPdfVersion));
    }
    
    @Nullable
    public String getTitle() {
        // The metadata title wins over the internal title; TextUtils.isEmpty treats null and ""
        // the same, so the result is null only when both are empty.
        if (!TextUtils.isEmpty(this.getMetadata().getTitle())) {
            return this.getMetadata().getTitle();
        }
        if (!TextUtils.isEmpty(this.getInternal().title)) {
            return this.getInternal().title;
        }
        return null;
    }
    
    static {
        defaultRenderConfiguration = new PageRenderConfiguration.Builder().build();
    }
}
