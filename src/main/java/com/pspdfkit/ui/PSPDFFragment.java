/*
 * Builds the viewer from its arguments (Uris or a data provider, a configuration and a start page)
 * and creates a frame holding the document, password and loading views. It then loads the document
 * on an io thread and shows it on the main thread. A load that fails for a password shows the
 * password view, whose submit runs the same loadDocument again with the entered password. Once the
 * document is shown, the editing presenter, selection listener and editor commands are wired to
 * the document view. Creation modes give every laid-out page a handler. The page number is kept in
 * a field so it outlives the views and survives recreation, and document events reach registered
 * listeners through one dispatcher.
 */
package com.pspdfkit.ui;

import android.text.TextUtils;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.theming.DocumentThemeConfiguration;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.DefaultActionResolver;
import com.pspdfkit.framework.AnnotationCreationModeHandler;
import com.pspdfkit.framework.AnnotationCreationPresenter;
import com.pspdfkit.framework.AnnotationEditingPresenter;
import com.pspdfkit.framework.AnnotationHelper;
import com.pspdfkit.framework.CollectionUtils;
import com.pspdfkit.framework.CreationModeHandler;
import com.pspdfkit.framework.DocumentSourceLoader;
import com.pspdfkit.framework.DocumentView;
import com.pspdfkit.framework.ErrorLoggingSubscriber;
import com.pspdfkit.framework.PropertyInspectorSheet;
import com.pspdfkit.ui.editors.PSPDFAnnotationEditor;
import com.pspdfkit.framework.FreeTextCreationMode;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.HighlightCreationMode;
import com.pspdfkit.framework.StampCreationHandler;
import com.pspdfkit.framework.InkPageModeHandler;
import com.pspdfkit.framework.LoadingView;
import com.pspdfkit.framework.NoteCreationHandler;
import com.pspdfkit.framework.PDFLog;
import com.pspdfkit.framework.SquigglyCreationHandler;
import com.pspdfkit.framework.StrikeOutCreationHandler;
import com.pspdfkit.framework.TextSelectionListenerHub;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.drawable.PSPDFDrawableManager;
import com.pspdfkit.ui.drawable.PSPDFDrawableProvider;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationMode;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;

import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Shows a document: opens it in the background (showing the loading view), asks for its password
 * when it is protected, then shows its pages in a DocumentView. Registered document listeners hear
 * about loading, clicks, page and zoom changes.
 */
public class PSPDFFragment extends Fragment implements PSPDFDrawableManager, AnnotationCreationModeHandler, TextSelectionManager {

    /**
     * Argument and state keys. ARG_PAGE and STATE_PAGE share a value but are read from different
     * bundles: the arguments and the saved instance state.
     */
    private static final String ARG_DOCUMENT_URIS = "PSPDFKit.DocumentUris";
    private static final String ARG_CONFIGURATION = "PSPDFKit.Configuration";
    private static final String ARG_PAGE = "PSPDFKit.Page";
    private static final String STATE_PAGE = "PSPDFKit.Page";

    /**
     * A copy-on-write list, so a listener may register or unregister during dispatch without the
     * loop throwing; the running loop keeps its snapshot.
     */
    @NonNull private final List<DocumentListener> documentListeners = new CopyOnWriteArrayList<>();
    /**
     * The only DocumentListener given to the document view; it fans each event out to
     * documentListeners.
     */
    @NonNull private final DocumentListener dispatcher = new ListenerDispatcher();
    @NonNull private final TextSelectionListenerHub textSelectionListeners = new TextSelectionListenerHub();
    /**
     * Filled from the arguments; null for a fragment made from a data provider.
     */
    @Nullable private ArrayList<Uri> documentUris;
    /**
     * Set only by the data-provider factory and held only in this instance. A recreated fragment
     * has neither this nor Uris, so loadDocument builds no source.
     */
    @Nullable private DataProvider dataProvider;
    private PSPDFConfiguration configuration;
    /**
     * Tracks the page to show. setPage and onPageChanged update it, getPage uses it while there is
     * no document view, and it is saved into the instance state.
     */
    private int page;
    @Nullable private PSPDFDocument document;
    @Nullable private DocumentView documentView;
    @Nullable private PSPDFPasswordView passwordView;
    @Nullable private LoadingView loadingView;
    /**
     * The running load. It is unsubscribed in onDestroyView so a late result cannot reach views
     * that are nulled there.
     */
    @Nullable private Subscription loading;
    /**
     * Created on the first entry into a creation mode and reused for later modes until the view is
     * destroyed.
     */
    @Nullable private AnnotationCreationPresenter creationPresenter;
    /** The creation mode's property inspector, which the mode's end closes. */
    @Nullable private PropertyInspectorSheet creationInspector;
    /**
     * Set when a mode is entered (once a document is loaded) and cleared by
     * exitCurrentlyActiveMode; getAnnotationCreationController depends on it.
     */
    @Nullable private AnnotationCreationMode creationMode;
    /**
     * Created in onDocumentLoaded and null before that, so enterAnnotationEditingMode needs a
     * loaded document.
     */
    @Nullable private AnnotationEditingPresenter editingPresenter;

    /** A fragment showing the documents (one after the other) of the file:// or content:// Uris. */
    @NonNull
    public static PSPDFFragment newInstance(@NonNull List<Uri> documentUris, @NonNull PSPDFConfiguration configuration, @IntRange(from = 0) int page) {
        Bundle arguments = new Bundle();
        // putParcelableArrayList takes an ArrayList, so the caller's list is copied into one.
        arguments.putParcelableArrayList(ARG_DOCUMENT_URIS, new ArrayList<>(documentUris));
        return newInstance(arguments, configuration, page);
    }

    /** A fragment showing the document its data provider reads; the provider is not kept over recreation. */
    @NonNull
    public static PSPDFFragment newInstance(@NonNull DataProvider dataProvider, @NonNull PSPDFConfiguration configuration, @IntRange(from = 0) int page) {
        // The bundle gets no Uris, so onCreate leaves documentUris null and loadDocument reads
        // through the provider.
        PSPDFFragment fragment = newInstance(new Bundle(), configuration, page);
        fragment.dataProvider = dataProvider;
        return fragment;
    }

    /**
     * Shared by both factories: it adds the configuration and start page to the given bundle and
     * attaches it as the arguments.
     */
    private static PSPDFFragment newInstance(@NonNull Bundle arguments, @NonNull PSPDFConfiguration configuration, int page) {
        arguments.putParcelable(ARG_CONFIGURATION, configuration);
        arguments.putInt(ARG_PAGE, page);
        PSPDFFragment fragment = new PSPDFFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Sets the class loader so the configuration parcelable can be unparceled from the
        // arguments.
        arguments.setClassLoader(PSPDFConfiguration.class.getClassLoader());
        documentUris = arguments.getParcelableArrayList(ARG_DOCUMENT_URIS);
        configuration = arguments.getParcelable(ARG_CONFIGURATION);
        // The saved page wins over the argument page, so a recreated fragment reopens where the
        // user was rather than at the start page.
        page = savedInstanceState != null ? savedInstanceState.getInt(STATE_PAGE) : arguments.getInt(ARG_PAGE);
        PDFLog.setLoggingEnabled(configuration.isLoggingEnabled());
        GlobalState.getManager().setCacheSize(configuration.getMemoryCacheSize());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getContext());
        // Falls back to a default-built theme when the configuration gives none; its background
        // colour is shared by the layout and the loading view.
        DocumentThemeConfiguration theme = configuration.getDocumentThemeConfiguration() != null
                ? configuration.getDocumentThemeConfiguration()
                : new DocumentThemeConfiguration.Builder(getContext()).build();
        int background = theme.getBackgroundColor();
        layout.setBackgroundColor(background);
        documentView = new DocumentView(getContext());
        // Stays hidden until onDocumentLoaded shows it.
        documentView.setVisibility(View.GONE);
        documentView.setDocumentListener(dispatcher);
        documentView.setTextSelectionManager(textSelectionListeners);
        layout.addView(documentView);
        passwordView = new PSPDFPasswordView(getContext());
        if (configuration.getPasswordViewThemeConfiguration() != null) {
            passwordView.setThemeConfiguration(configuration.getPasswordViewThemeConfiguration());
        }
        passwordView.setVisibility(View.GONE);
        // Each submit starts a new load with the entered password, going back through the failure
        // handling if it is wrong.
        passwordView.setOnPasswordSubmitListener(new PSPDFPasswordView.OnPasswordSubmitListener() {
            @Override
            public void onPasswordSubmit(@NonNull PSPDFPasswordView view, @NonNull String password) {
                loadDocument(password);
            }
        });
        layout.addView(passwordView);
        // Added last, so in the FrameLayout it is drawn above the document and password views.
        loadingView = new LoadingView(getContext(), configuration.getLoadingProgressDrawable(), background,
                configuration.isInvertColors(), configuration.isToGrayscale());
        layout.addView(loadingView);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first attempt has no password, so a protected document fails and brings up the
        // password view without an error message.
        loadDocument(null);
    }

    private void loadDocument(@Nullable final String password) {
        loadingView.setVisibility(View.VISIBLE);
        // The callable runs on an io thread, and both result callbacks run on the main thread,
        // where views may be touched.
        loading = Observable.fromCallable(new Callable<PSPDFDocument>() {
            @Override
            public PSPDFDocument call() throws Exception {
                List<DocumentSource> sources = new ArrayList<>();
                // A data provider takes precedence over Uris. Each Uri becomes its own source
                // carrying the same password, and the loaded sources are combined into one
                // document.
                if (dataProvider != null) {
                    sources.add(new DocumentSource(dataProvider, password, null));
                } else if (documentUris != null) {
                    for (Uri uri : documentUris) {
                        sources.add(new DocumentSource(uri, password, null));
                    }
                }
                GlobalState.initialize(getContext());
                // toBlocking waits for the sources to load; that wait happens on the io thread,
                // not the main thread.
                return PSPDFDocument.createFromInternalDocument(DocumentSourceLoader.fromSources(getContext(), sources).toBlocking().value());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PSPDFDocument>() {
            @Override
            public void call(PSPDFDocument document) {
                onDocumentLoaded(document);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // The password is passed along so the failure handler can tell a first attempt
                // from a rejected password.
                onDocumentLoadFailed(throwable, password);
            }
        });
    }

    /**
     * The steps run in order: the overlays are hidden and the document is handed to the view, then
     * the presenters and listeners are wired, and only after the page is set are the listeners
     * told, so they see a ready view.
     */
    private void onDocumentLoaded(@NonNull PSPDFDocument document) {
        this.document = document;
        loadingView.setVisibility(View.GONE);
        passwordView.setVisibility(View.GONE);
        documentView.setVisibility(View.VISIBLE);
        documentView.setDocument(document, configuration);
        new DefaultActionResolver(this, documentView);
        // Built here because it needs the document view's annotation manager, which exists only
        // once the document is set.
        editingPresenter = new AnnotationEditingPresenter(documentView.getAnnotationManager(), this);
        // Without the configuration's inspector the controllers have none to show.
        if (CollectionUtils.getAnnotationEditingConfiguration(getContext(), configuration).isAnnotationInspectorEnabled()) {
            editingPresenter.bindAnnotationInspectorController(PropertyInspectorSheet.forEditing(editingPresenter, (ViewGroup) getActivity().findViewById(android.R.id.content)));
        }
        // One object takes both selection and deselection, so it can match a deselection with the
        // annotation it selected.
        AnnotationSelectionListener selectionListener = new AnnotationSelectionListener();
        documentView.getAnnotationManager().registerAnnotationSelectedListener(selectionListener);
        documentView.getAnnotationManager().registerAnnotationDeselectedListener(selectionListener);
        // Editor requests posted on the document view's event bus open the annotation editor.
        documentView.getEventBus().eventsWithType(Commands.ShowAnnotationEditor.class).subscribe(this::showAnnotationEditor);
        // Jumps without animation to the page restored in onCreate or set through setPage before
        // loading.
        documentView.setPage(page, false);
        dispatcher.onDocumentLoaded(document);
    }

    /**
     * Opens the annotation's editor (a note's text, colour and icon). A note deleted in it, or left
     * empty when it was just made, leaves the page; a kept one is shown as edited.
     */
    private void showAnnotationEditor(@NonNull final Commands.ShowAnnotationEditor command) {
        PSPDFAnnotationEditor editor = PSPDFAnnotationEditor.forAnnotation(command.annotation, this);
        // Annotations with no editor are ignored.
        if (editor == null) {
            return;
        }
        editor.setOnDismissedListener((dismissed, wasRemoved) -> {
            // The view may be gone by the time the editor is dismissed, so the result is dropped
            // then.
            if (document == null || documentView == null) {
                return;
            }
            // Two cases remove the annotation: it was deleted in the editor, or it was just
            // created with deleteOnEmpty and its contents are still empty (null or ""). It is
            // removed from the document's page first, then from the annotation manager.
            if (wasRemoved || (command.deleteOnEmpty && TextUtils.isEmpty(command.annotation.getContents()))) {
                document.getAnnotationProvider().removeAnnotationFromPage(command.annotation);
                AnnotationHelper.removeAnnotationWithCallback(this, documentView.getAnnotationManager(), command.annotation);
            } else {
                // A kept annotation is reported as changed so the page redraws it with its new
                // contents.
                documentView.getAnnotationManager().notifyAnnotationChanged(command.annotation, false);
            }
        });
        // Read-only commands open the editor without letting the annotation be changed.
        editor.show(command.isReadOnly);
    }

    private void onDocumentLoadFailed(@NonNull Throwable error, @Nullable String password) {
        // The loading view is hidden in both outcomes.
        loadingView.setVisibility(View.GONE);
        if (isPasswordError(error)) {
            // A protected document: ask for the password, and refuse a wrong one.
            passwordView.setVisibility(View.VISIBLE);
            // A null password means this was the first attempt. Example: opening a protected file
            // shows the plain prompt; submitting a wrong password "x" fails again and shows the
            // error.
            if (password != null) {
                passwordView.showPasswordError();
            }
            return;
        }
        // Any other failure goes to the document listeners, and the password view stays hidden.
        dispatcher.onDocumentLoadFailed(error);
    }

    private static boolean isPasswordError(@Nullable Throwable error) {
        // Walks the whole cause chain, so the password exception is found even when another
        // exception wraps it.
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            if (cause instanceof InvalidPasswordException) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the live page from the document view when one exists, otherwise the stored field.
        outState.putInt(STATE_PAGE, getPage());
    }

    /** With autosave on (as the configuration has it by default), a stopped viewer saves the document. */
    @Override
    public void onStop() {
        super.onStop();
        // Only a document that has finished loading is saved; ErrorLoggingSubscriber receives the
        // result.
        if (document != null && configuration.isAutosaveEnabled()) {
            document.saveIfModifiedAsync().subscribe(new ErrorLoggingSubscriber<Boolean>());
        }
    }

    @Override
    public void onDestroyView() {
        // Stops a pending load so its callbacks cannot reach loadingView or documentView after
        // they are nulled below.
        if (loading != null) {
            loading.unsubscribe();
        }
        // The inspector sits in the activity's content view, not in this fragment's layout, so it
        // must be hidden here or it would outlive the view.
        if (creationInspector != null) {
            creationInspector.hide();
        }
        // Dropped so the next creation mode builds a presenter for the new document view. With
        // documentView null, the getters fall back to the page field, to null and to a zoom of 1.
        creationPresenter = null;
        creationInspector = null;
        documentView = null;
        passwordView = null;
        loadingView = null;
        super.onDestroyView();
    }

    @NonNull
    public PSPDFConfiguration getConfiguration() {
        return configuration;
    }

    /** The document shown, or null until it is loaded. */
    @Nullable
    public PSPDFDocument getDocument() {
        return document;
    }

    /** The event bus of the document view, or null while there is none. */
    @Nullable
    public EventBus getEventBus() {
        return documentView == null ? null : documentView.getEventBus();
    }

    public int getPage() {
        // While the view exists, its page is the live value; otherwise the last known or requested
        // page is used.
        return documentView == null ? page : documentView.getPage();
    }

    public void setPage(@IntRange(from = 0) int page) {
        setPage(page, false);
    }

    public void setPage(@IntRange(from = 0) int page, boolean animated) {
        // Stored first, so a page set before the document loads is applied by onDocumentLoaded.
        this.page = page;
        if (documentView != null) {
            documentView.setPage(page, animated);
        }
    }

    public void registerDocumentListener(@NonNull DocumentListener listener) {
        // Duplicates are ignored, so each listener gets each event only once.
        if (!documentListeners.contains(listener)) {
            documentListeners.add(listener);
        }
    }

    public void unregisterDocumentListener(@NonNull DocumentListener listener) {
        documentListeners.remove(listener);
    }

    @Override
    public void registerDrawableProvider(@NonNull PSPDFDrawableProvider provider) {
        // Without a document view the call does nothing, and the provider is not kept for a later
        // view.
        if (documentView != null) {
            documentView.getDrawableManager().registerDrawableProvider(provider);
        }
    }

    @Override
    public void unregisterDrawableProvider(@NonNull PSPDFDrawableProvider provider) {
        if (documentView != null) {
            documentView.getDrawableManager().unregisterDrawableProvider(provider);
        }
    }

    /** The text selection mode listeners hear a long press on a page's text select it, and a tap beside end it. */
    @Override
    public void registerTextSelectionModeChangeListener(@NonNull OnTextSelectionModeChangeListener listener) {
        // The hub belongs to the fragment and is handed to each new document view, so listeners
        // registered before the view exists still hear its events.
        textSelectionListeners.registerTextSelectionModeChangeListener(listener);
    }

    @Override
    public void unregisterTextSelectionModeChangeListener(@NonNull OnTextSelectionModeChangeListener listener) {
        textSelectionListeners.unregisterTextSelectionModeChangeListener(listener);
    }

    /** The text selection change listeners are asked before each new selection; one refusing keeps the old. */
    @Override
    public void registerTextSelectionChangeListener(@NonNull OnTextSelectionChangeListener listener) {
        textSelectionListeners.registerTextSelectionChangeListener(listener);
    }

    @Override
    public void unregisterTextSelectionChangeListener(@NonNull OnTextSelectionChangeListener listener) {
        textSelectionListeners.unregisterTextSelectionChangeListener(listener);
    }

    /** Starts creating annotations of the mode's kind on the pages, ending the mode before. */
    @Override
    public void enterAnnotationCreationMode(@NonNull AnnotationCreationMode mode) {
        // Does nothing until a document is loaded and its view exists.
        if (documentView == null || document == null) {
            return;
        }
        // The presenter and its inspector are built once and reused by later modes.
        if (creationPresenter == null) {
            creationPresenter = new AnnotationCreationPresenter(documentView.getAnnotationManager(), this, documentView.getAnnotationPreferences());
            if (creationPresenter.getAnnotationEditingConfiguration().isAnnotationInspectorEnabled()) {
                creationInspector = PropertyInspectorSheet.forCreation(creationPresenter, (ViewGroup) getActivity().findViewById(android.R.id.content));
                creationPresenter.bindAnnotationInspectorController(creationInspector);
            }
        }
        creationMode = mode;
        // Each laid-out page gets its own new handler. A page with no layout (null) gets none; a
        // mode with no handler gives every page null, which is the same as no mode.
        for (int i = 0; i < document.getPageCount(); i++) {
            PageLayout page = documentView.getPageLayout(i);
            if (page != null) {
                page.setModeHandler(createModeHandler(mode));
            }
        }
    }

    @Nullable
    private CreationModeHandler createModeHandler(@NonNull AnnotationCreationMode mode) {
        // The default case returns null for any mode not listed.
        switch (mode) {
            case INK:
                return new InkPageModeHandler(creationPresenter);
            case HIGHLIGHT:
                return new HighlightCreationMode(creationPresenter);
            case STRIKEOUT:
                return new StrikeOutCreationHandler(creationPresenter);
            case SQUIGGLY:
                return new SquigglyCreationHandler(creationPresenter);
            case NOTE:
                return new NoteCreationHandler(creationPresenter);
            case FREETEXT:
                return new FreeTextCreationMode(creationPresenter);
            case STAMP:
                return new StampCreationHandler(creationPresenter);
            default:
                return null;
        }
    }

    /** Puts the annotation into the editing mode, as its selection on a page does. */
    public void enterAnnotationEditingMode(@NonNull Annotation annotation) {
        // Relies on editingPresenter, so it must not be called before the document has loaded.
        editingPresenter.setSelectedAnnotation(annotation);
    }

    /** Ends the annotation creation mode, closing its property inspector; what was drawn becomes annotations. */
    @Override
    public void exitCurrentlyActiveMode() {
        creationMode = null;
        if (creationInspector != null) {
            creationInspector.hide();
        }
        // The loop condition also checks the view and document, so without them only the mode and
        // the inspector are cleared.
        for (int i = 0; documentView != null && document != null && i < document.getPageCount(); i++) {
            PageLayout page = documentView.getPageLayout(i);
            if (page != null) {
                page.setModeHandler(null);
            }
        }
    }

    /** The annotation tools' settings the user chose last, or null while there is no document view. */
    @Nullable
    public AnnotationPreferencesManager getAnnotationPreferences() {
        return documentView == null ? null : documentView.getAnnotationPreferences();
    }

    /** The zoom of the page (1 unzoomed), or 1 while there is no document view. */
    public float getZoomScale(int pageIndex) {
        return documentView == null ? 1f : documentView.getZoomScale(pageIndex);
    }

    /** Writes the page's PDF-to-view transformation into the matrix (none while the page is not laid out). */
    @NonNull
    public Matrix getPageToViewTransformation(int pageIndex, @NonNull Matrix matrix) {
        PageLayout page = documentView == null ? null : documentView.getPageLayout(pageIndex);
        // When the page has no layout, the matrix is reset to identity and returned, not left
        // holding a stale value.
        if (page == null) {
            matrix.reset();
            return matrix;
        }
        return page.getPdfToViewTransformation(matrix);
    }

    /** What the annotation tools offer and start with, or null while there is no document view. */
    @Nullable
    public AnnotationDefaultsManager getAnnotationDefaults() {
        return documentView == null ? null : documentView.getAnnotationDefaults();
    }

    /** The active annotation creation mode, or null. */
    @Nullable
    public AnnotationCreationMode getAnnotationCreationMode() {
        return creationMode;
    }

    /** The annotation creation mode's controller while the mode is active, or null. */
    @Nullable
    public AnnotationCreationController getAnnotationCreationController() {
        // Returns the presenter only while a mode is active; otherwise null, even though the
        // presenter still exists.
        return creationMode == null ? null : creationPresenter;
    }

    /**
     * Puts the annotation selected on a page into the editing mode (whose controller the manager's
     * editing mode listeners get) and ends it when the selection ends; a deleted annotation's
     * selection ends on its page.
     */
    private final class AnnotationSelectionListener implements PSPDFAnnotationManager.OnAnnotationSelectedListener,
            PSPDFAnnotationManager.OnAnnotationDeselectedListener {
        @Override
        public void onAnnotationSelected(@NonNull Annotation annotation, boolean isCreated) {
            // Each selection replaces the previous one in the presenter; isCreated makes no
            // difference.
            editingPresenter.setSelectedAnnotation(annotation);
        }

        @Override
        public void onAnnotationDeselected(@NonNull Annotation annotation, boolean isDeleted) {
            // Ignores deselection of anything but the current annotation. Example: with A
            // selected, selecting B may be followed by A's deselection, which must not clear B.
            if (annotation != editingPresenter.getCurrentlySelectedAnnotation()) {
                return;
            }
            editingPresenter.setSelectedAnnotation(null);
            PageLayout page = documentView == null ? null : documentView.getPageLayout(annotation.getPageIndex());
            // An annotation no longer attached has been removed, so its page's editor selection is
            // ended here.
            if (!annotation.isAttached() && page != null) {
                page.getPageEditor().deselect(false, true);
            }
        }
    }

    /** Hands each document event on to the registered listeners; a click is handled once one handles it. */
    private final class ListenerDispatcher implements DocumentListener {
        @Override
        public void onDocumentLoaded(@NonNull PSPDFDocument document) {
            for (DocumentListener listener : documentListeners) {
                listener.onDocumentLoaded(document);
            }
        }

        @Override
        public void onDocumentLoadFailed(@NonNull Throwable exception) {
            for (DocumentListener listener : documentListeners) {
                listener.onDocumentLoadFailed(exception);
            }
        }

        @Override
        public boolean onDocumentSave(@NonNull PSPDFDocument document, @NonNull DocumentSaveOptions saveOptions) {
            // Saving goes ahead only if every listener agrees. The &= does not short-circuit, so
            // all listeners are still asked: true, false, true gives false.
            boolean save = true;
            for (DocumentListener listener : documentListeners) {
                save &= listener.onDocumentSave(document, saveOptions);
            }
            return save;
        }

        @Override
        public void onDocumentSaved(@NonNull PSPDFDocument document) {
            for (DocumentListener listener : documentListeners) {
                listener.onDocumentSaved(document);
            }
        }

        @Override
        public void onDocumentSaveFailed(@NonNull Throwable exception) {
            for (DocumentListener listener : documentListeners) {
                listener.onDocumentSaveFailed(exception);
            }
        }

        @Override
        public boolean onDocumentClick() {
            // The first listener returning true takes the click, and the rest are not asked; with
            // none, false.
            for (DocumentListener listener : documentListeners) {
                if (listener.onDocumentClick()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onPageClick(@NonNull PSPDFDocument document, int pageIndex, @Nullable MotionEvent event,
                                   @Nullable PointF pagePosition, @Nullable Annotation clickedAnnotation) {
            for (DocumentListener listener : documentListeners) {
                if (listener.onPageClick(document, pageIndex, event, pagePosition, clickedAnnotation)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onPageChanged(@NonNull PSPDFDocument document, int pageIndex) {
            // Copied into the fragment's field so getPage and the saved state follow scrolling
            // even after the view is gone.
            page = pageIndex;
            for (DocumentListener listener : documentListeners) {
                listener.onPageChanged(document, pageIndex);
            }
        }

        @Override
        public void onDocumentZoomed(@NonNull PSPDFDocument document, int pageIndex, float scaleFactor) {
            for (DocumentListener listener : documentListeners) {
                listener.onDocumentZoomed(document, pageIndex, scaleFactor);
            }
        }
    }
}
