/*
 * Builds the viewer in onCreate: it reads the configuration, looks up the optional views of its
 * layout, and collects the thumbnail grid, outline and search views into openableViews. It then
 * restores the HUD and active-view state and adds or reattaches the fragment. The fragment reports
 * back through the DocumentListener callbacks, which hand the document and page to every view. The
 * active view type held in views is shared state that toggleView changes and showActiveView
 * applies. hudVisible is the state that onToggleActionbarVisibility changes and the page overlay
 * reads, and menuManager rebuilds the action bar from the document and active view whenever the
 * menu is invalidated.
 */
package com.pspdfkit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.activity.HUDViewMode;
import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.configuration.theming.InlineSearchThemeConfiguration;
import com.pspdfkit.configuration.theming.ModularSearchThemeConfiguration;
import com.pspdfkit.configuration.theming.OutlineThemeConfiguration;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.printing.DocumentPrintManager;
import com.pspdfkit.document.sharing.DocumentSharingProcessor;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.FragmentBookmarkAdapter;
import com.pspdfkit.framework.PDFLog;
import com.pspdfkit.listeners.ActivityListener;
import com.pspdfkit.listeners.OnVisibilityChangedListener;
import com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListener;
import com.pspdfkit.listeners.PSPDFDocumentEditorListener;
import com.pspdfkit.ui.outline.PSPDFOutlineView;
import com.pspdfkit.ui.search.PSPDFSearchView;
import com.pspdfkit.ui.search.PSPDFSearchViewInline;
import com.pspdfkit.ui.search.PSPDFSearchViewModular;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationMode;
import com.pspdfkit.ui.toolbar.AnnotationCreationToolbar;
import com.pspdfkit.ui.toolbar.ToolbarCoordinatorLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The viewer activity: shows the PDF its intent's data points to, with the configuration the
 * intent carries (or the default one), in its PSPDFFragment under the action bar; the action bar
 * holds the items the configuration, the document's permissions and the licence allow, and a page
 * number overlay shows the current page. A tap on the document shows or hides both (the HUD).
 */
public class PSPDFActivity extends AppCompatActivity implements PSPDFActivityAPI, ActivityListener,
        ActivityMenuManager.ActivityMenuListener {

    /**
     * Key under which buildIntent stores the parcelable configuration and onCreate reads it back.
     */
    public static final String EXTRA_CONFIGURATION = "PSPDFKit.ActivityConfiguration";
    /**
     * Lets onCreate find the fragment that the fragment manager restored after recreation, instead
     * of adding a second one.
     */
    private static final String FRAGMENT_TAG = "PSPDFKit.Fragment";
    private static final String STATE_HUD_VISIBLE = "PSPDFKit.HudVisible";
    private static final String STATE_ACTIVE_VIEW = "PSPDFKit.ActiveView";
    private static final String TAG = "PSPDFKit.Activity";

    /**
     * Set first in onCreate, from the intent or a default, and read afterwards by the menu, HUD,
     * overlay and title code.
     */
    private PSPDFActivityConfiguration configuration;
    private ActivityMenuManager menuManager;
    /**
     * Holds the active view type; restored in onCreate, saved in onSaveInstanceState and read when
     * the menu is prepared.
     */
    @NonNull private final PSPDFViews views = new PSPDFViews();
    /**
     * Null until a document Uri or a setDocument call creates it; getPage, setPage and the
     * annotation toggle check for that.
     */
    private PSPDFFragment fragment;
    @Nullable private TextView pageOverlay;
    @Nullable private PSPDFThumbnailBar thumbnailBar;
    @Nullable private PSPDFThumbnailGrid thumbnailGrid;
    @Nullable private PSPDFOutlineView outlineView;
    @Nullable private PSPDFSearchView searchView;
    /** The fragment whose bookmarks the outline view shows. */
    @Nullable private PSPDFFragment bookmarkFragment;
    /** The views that open over the document (thumbnail grid, outline, search), each shown while it is the active one. */
    @NonNull private final List<PSPDFViews.PSPDFView> openableViews = new ArrayList<>();
    /**
     * Null when the layout has none; the annotation toolbar and the contextual toolbar listeners
     * are then skipped.
     */
    @Nullable private ToolbarCoordinatorLayout toolbarCoordinator;
    @Nullable private Subscription systemBarsSubscription;
    /**
     * Starts true so the action bar shows on first launch; it is restored from the saved state on
     * recreation.
     */
    private boolean hudVisible = true;

    /** The intent that starts the configuration's activity class on the document. */
    @NonNull
    public static Intent buildIntent(@NonNull Context context, @NonNull Uri documentUri, @NonNull PSPDFActivityConfiguration configuration) {
        Intent intent = new Intent();
        // Uses the configuration's activity class when one is set, so a subclass of this activity
        // can be launched the same way.
        intent.setClassName(context, configuration.getActivityClass() != null ? configuration.getActivityClass() : PSPDFActivity.class.getName());
        if (configuration.getActivityExtras() != null) {
            intent.putExtras(configuration.getActivityExtras());
        }
        intent.setData(documentUri);
        // Added after the configuration's extras, so it overwrites any extra with the same key.
        intent.putExtra(EXTRA_CONFIGURATION, configuration);
        // A start from a context that is not an activity, such as the application context, needs a
        // new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void showDocument(@NonNull Context context, @NonNull Uri documentUri, @NonNull PSPDFActivityConfiguration configuration) {
        context.startActivity(buildIntent(context, documentUri, configuration));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri documentUri = getIntent().getData();
        // Must come before getParcelableExtra so the configuration class can be found while the
        // extras are unmarshalled.
        getIntent().setExtrasClassLoader(PSPDFActivityConfiguration.class.getClassLoader());
        configuration = getIntent().getParcelableExtra(EXTRA_CONFIGURATION);
        if (configuration == null) {
            // Without a configuration extra, a default one is built for the document's path, or
            // for an empty path when the intent has no data.
            configuration = new PSPDFActivityConfiguration.Builder(this, documentUri == null ? "" : String.valueOf(documentUri.getPath())).build();
        }
        // The layout comes from the configuration, so each findViewById below may return null, and
        // each view is used only after a null check.
        setContentView(configuration.getLayout());
        pageOverlay = (TextView) findViewById(R.id.pspdf__activity_page_overlay);
        toolbarCoordinator = (ToolbarCoordinatorLayout) findViewById(R.id.pspdf__toolbar_coordinator);
        thumbnailBar = (PSPDFThumbnailBar) findViewById(R.id.pspdf__activity_thumbnail_bar);
        // The bar is themed and wired only when the configuration enables it; otherwise this
        // method leaves it untouched.
        if (thumbnailBar != null && configuration.isThumbnailBarEnabled()) {
            if (configuration.getThumbnailBarThemeConfiguration() != null) {
                thumbnailBar.setThemeConfiguration(configuration.getThumbnailBarThemeConfiguration());
            }
            thumbnailBar.setOnPageChangedListener(new PSPDFThumbnailBar.OnPageChangedListener() {
                @Override
                public void onPageChanged(@NonNull PSPDFThumbnailBar bar, int page) {
                    // A page picked on the bar is jumped to without smooth scrolling.
                    setPage(page);
                }
            });
        }
        menuManager = new ActivityMenuManager(this, this, configuration);
        thumbnailGrid = (PSPDFThumbnailGrid) findViewById(R.id.pspdf__activity_thumbnail_grid);
        if (thumbnailGrid != null) {
            if (configuration.getThumbnailGridThemeConfiguration() != null) {
                thumbnailGrid.setThemeConfiguration(configuration.getThumbnailGridThemeConfiguration());
            }
            if (configuration.isDocumentEditorEnabled()) {
                // The grid's editor shows the document it saved.
                thumbnailGrid.setDocumentEditorListener(new PSPDFDefaultDocumentEditorListener.Builder().create(), uri -> setDocument(uri, null));
            }
            // The order of additions (grid, outline, then search) is the order in which
            // showActiveView and the document callbacks visit the views.
            openableViews.add(thumbnailGrid);
        }
        outlineView = (PSPDFOutlineView) findViewById(R.id.pspdf__activity_outline_view);
        if (outlineView != null) {
            // Falls back to a default outline theme when the configuration gives none.
            outlineView.setThemeConfiguration(configuration.getOutlineThemeConfiguration() != null ? configuration.getOutlineThemeConfiguration()
                    : new OutlineThemeConfiguration.Builder(this).build(), configuration.isShowPageLabels());
            outlineView.setListConfiguration(configuration.getListedAnnotationTypes(), configuration.isBookmarkEditingEnabled());
            openableViews.add(outlineView);
        }
        // Only the layout view for the configured search type is themed and used; the other one is
        // left as inflated.
        if (configuration.getSearchType() == PSPDFActivityConfiguration.SEARCH_MODULAR) {
            PSPDFSearchViewModular modularSearchView = (PSPDFSearchViewModular) findViewById(R.id.pspdf__activity_search_view_modular);
            if (modularSearchView != null) {
                modularSearchView.setThemeConfiguration(configuration.getModularSearchThemeConfiguration() != null
                        ? configuration.getModularSearchThemeConfiguration() : new ModularSearchThemeConfiguration.Builder(this).build());
            }
            searchView = modularSearchView;
        } else {
            PSPDFSearchViewInline inlineSearchView = (PSPDFSearchViewInline) findViewById(R.id.pspdf__activity_search_view_inline);
            if (inlineSearchView != null) {
                inlineSearchView.setThemeConfiguration(configuration.getInlineSearchThemeConfiguration() != null
                        ? configuration.getInlineSearchThemeConfiguration() : new InlineSearchThemeConfiguration.Builder(this).build());
            }
            searchView = inlineSearchView;
        }
        // Null when the layout lacks the view for the configured search type, in which case search
        // is not openable.
        if (searchView != null) {
            searchView.setSearchConfiguration(configuration.getSearchConfiguration());
            openableViews.add(searchView);
        }
        for (PSPDFViews.PSPDFView openable : openableViews) {
            openable.addOnVisibilityChangedListener(new OnVisibilityChangedListener() {
                @Override
                public void onHide(@NonNull PSPDFViews.PSPDFView view) {
                    // When the active view hides itself, toggling its own type sets the active
                    // type back to VIEW_NONE and refreshes the menu icons. The type check matters,
                    // because toggling a view that is not active would open it instead.
                    if (views.getActiveViewType() == view.getPSPDFViewType()) {
                        toggleView(view.getPSPDFViewType());
                    }
                }
            });
        }
        // Restores only the state; the active view is shown once a document loads, in
        // onDocumentLoaded.
        if (savedInstanceState != null) {
            hudVisible = savedInstanceState.getBoolean(STATE_HUD_VISIBLE, true);
            // Reads back the enum name written by onSaveInstanceState, defaulting to VIEW_NONE.
            views.setActiveViewType(PSPDFViews.Type.valueOf(savedInstanceState.getString(STATE_ACTIVE_VIEW, PSPDFViews.Type.VIEW_NONE.name())));
        }

        // After recreation the restored fragment belongs to a new activity instance, so the
        // listener is registered again.
        fragment = (PSPDFFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // With neither a restored fragment nor a data Uri, nothing is shown until a setDocument
        // call.
        if (fragment == null && documentUri != null) {
            setFragment(PSPDFFragment.newInstance(Collections.singletonList(documentUri), configuration.getConfiguration(), configuration.page()));
        } else if (fragment != null) {
            fragment.registerDocumentListener(this);
        }
        // There is no document yet, so the title is the configured one or empty; onDocumentLoaded
        // sets it again with the document.
        onSetActivityTitle(configuration, null);
        // Applies the default or restored HUD state to the action bar, system bars and thumbnail
        // bar.
        onToggleActionbarVisibility(hudVisible);
    }

    private void setFragment(@NonNull PSPDFFragment newFragment) {
        if (fragment != null) {
            // The old fragment is unregistered before removal so its events no longer reach this
            // activity.
            fragment.unregisterDocumentListener(this);
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        fragment = newFragment;
        fragment.registerDocumentListener(this);
        // Transactions commit asynchronously, so the new document arrives later through
        // onDocumentLoaded.
        getSupportFragmentManager().beginTransaction().add(R.id.pspdf__activity_fragment_container, fragment, FRAGMENT_TAG).commit();
        // The menu items depend on the document, which is absent until the new fragment loads its
        // own.
        invalidateOptionsMenu();
    }

    /** The file chooser's answer to the grid's document editor (export or save as). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful answer that carries a Uri, to one of the two chooser requests, reaches
        // the grid, and only when the layout has a grid.
        if ((requestCode == PSPDFDocumentEditorListener.EXPORT_FILE_CHOOSER_REQUEST_CODE || requestCode == PSPDFDocumentEditorListener.SAVE_FILE_CHOOSER_REQUEST_CODE)
                && resultCode == RESULT_OK && data != null && data.getData() != null && thumbnailGrid != null) {
            thumbnailGrid.onFileChooserResult(data.getData(), requestCode);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_HUD_VISIBLE, hudVisible);
        outState.putString(STATE_ACTIVE_VIEW, views.getActiveViewType().name());
    }

    @Override
    protected void onDestroy() {
        // Exists only after a document has loaded with an event bus.
        if (systemBarsSubscription != null) {
            systemBarsSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Nullable
    private PSPDFDocument getDocument() {
        return fragment == null ? null : fragment.getDocument();
    }

    // ---------------------------------------------------------------------------------------------
    // Action bar
    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with no items; onPrepareOptionsMenu fills the menu each time it is
        // invalidated.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The manager picks the items from the document, which is null before the fragment has
        // loaded one.
        boolean showMenu = menuManager.onPrepareOptionsMenu(menu, getDocument());
        // Marks the icon of the view that is currently open.
        menuManager.updateMenuIcons(views.getActiveViewType());
        return showMenu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Falls back to the superclass for items the manager does not handle.
        return menuManager.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /** Opens the view, or closes it when it is the one open; the action bar shows which one is open. */
    @Override
    public void toggleView(PSPDFViews.Type view) {
        toggleView(view, 0);
    }

    @Override
    public void toggleView(PSPDFViews.Type view, long delay) {
        // Example: with the outline active, toggleView(OUTLINE) gives VIEW_NONE and hides the
        // outline, while toggleView(SEARCH) makes search active and showActiveView hides the
        // outline.
        views.setActiveViewType(views.getActiveViewType() == view ? PSPDFViews.Type.VIEW_NONE : view);
        invalidateOptionsMenu();
        showActiveView();
    }

    /**
     * Shows each openable view whose type is the active one and hides the others, so switching
     * views closes the previous one.
     */
    private void showActiveView() {
        for (PSPDFViews.PSPDFView openable : openableViews) {
            if (openable.getPSPDFViewType() == views.getActiveViewType()) {
                openable.show();
            } else {
                openable.hide();
            }
        }
    }

    /**
     * The annotations item starts the annotation creation mode with the ink tool and shows its
     * toolbar; chosen again (or the toolbar's end button), it ends the mode and removes the toolbar.
     * The licence offers the item only with the annotation editing feature.
     */
    @Override
    public void toggleAnnotationCreationMode() {
        if (fragment == null) {
            return;
        }
        // A null mode means no special mode is active, so this call enters one.
        if (fragment.getAnnotationCreationMode() == null) {
            fragment.enterAnnotationCreationMode(AnnotationCreationMode.INK);
            AnnotationCreationController controller = fragment.getAnnotationCreationController();
            if (controller != null && toolbarCoordinator != null) {
                // The toolbar's end button calls this method again, which then takes the exit
                // branch because a mode is now active.
                toolbarCoordinator.showToolbar(new AnnotationCreationToolbar(this, controller, this::toggleAnnotationCreationMode));
            }
        } else {
            // Leaves whatever mode is active and drops the annotation toolbar.
            fragment.exitCurrentlyActiveMode();
            if (toolbarCoordinator != null) {
                toolbarCoordinator.removeToolbar();
            }
        }
    }

    /**
     * Shares or prints the document, as the configuration and the document's permissions allow;
     * with both, asks which. Sharing offers a copy of the document to the apps that take a PDF.
     */
    @Override
    public void showSharingMenu() {
        // There is nothing to share or print before a document has loaded.
        final PSPDFDocument document = getDocument();
        if (document == null) {
            return;
        }
        boolean share = configuration.isShareEnabled();
        // Printing depends on both the configuration and the document, while sharing depends only
        // on the configuration.
        boolean print = DocumentPrintManager.isPrintingEnabled(configuration, document);
        if (share && print) {
            new android.app.AlertDialog.Builder(this)
                    .setItems(new CharSequence[] {getString(R.string.pspdf__share), getString(R.string.pspdf__print)}, (dialog, which) -> {
                        // Index 0 is the share item and 1 the print item, in the order of the
                        // array above.
                        if (which == 0) {
                            shareDocument(document);
                        } else {
                            DocumentPrintManager.print(this, document, null);
                        }
                    }).show();
        } else if (share) {
            shareDocument(document);
        } else if (print) {
            DocumentPrintManager.print(this, document, null);
        }
    }

    private void shareDocument(@NonNull PSPDFDocument document) {
        final DocumentSharingProcessor processor = new DocumentSharingProcessor(this);
        // Preparation runs on the io scheduler and its result arrives on the main thread; progress
        // is ignored, an error is only logged, and completion opens the chooser.
        processor.prepareDocumentForSharing(document, null, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(progress -> { }, error -> PDFLog.logError(TAG, error, "The document could not be prepared for sharing."), () -> {
                    Intent share = new Intent(Intent.ACTION_SEND)
                            .setType("application/pdf")
                            .putExtra(Intent.EXTRA_STREAM, processor.getShareUri())
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(share, getString(R.string.pspdf__share)));
                });
    }

    // ---------------------------------------------------------------------------------------------
    // HUD
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onToggleActionbarVisibility(boolean visible) {
        // Stored first, because updatePageOverlay below reads it.
        hudVisible = visible;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
        if (configuration.isImmersiveMode()) {
            // Showing clears all system UI flags; hiding enters immersive fullscreen, which hides
            // the status and navigation bars until the user swipes from an edge.
            getWindow().getDecorView().setSystemUiVisibility(visible ? 0 : View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        updatePageOverlay();
        if (thumbnailBar != null && configuration.isThumbnailBarEnabled()) {
            // Invisible rather than gone: a gone bar ignores the document.
            thumbnailBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void updatePageOverlay() {
        // Hides the overlay when there is no document, when the HUD is hidden or when the
        // configuration turns it off; otherwise it shows the current page and the page count.
        PSPDFDocument document = getDocument();
        if (pageOverlay == null) {
            return;
        }
        if (document == null || !hudVisible || !configuration.isShowPageNumberOverlay()) {
            pageOverlay.setVisibility(View.GONE);
            return;
        }
        // The fragment is not null here, since the document came from it.
        int page = fragment.getPage();
        String label = configuration.isShowPageLabels() ? document.getPageLabel(page, false) : null;
        // Example: page index 4 of 20 with label 5 gives the plain text for page 5 of 20; with
        // label iv it gives the labelled text for iv, 5 and 20.
        pageOverlay.setText(TextUtils.isEmpty(label) || label.equals(String.valueOf(page + 1))
                ? getString(R.string.pspdf__page_overlay, page + 1, document.getPageCount())
                : getString(R.string.pspdf__page_overlay_label, label, page + 1, document.getPageCount()));
        pageOverlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSetActivityTitle(@NonNull PSPDFActivityConfiguration configuration, @Nullable PSPDFDocument document) {
        // Order of choice: the configured title, then the document's title, then the last segment
        // of the document Uri, else an empty string.
        String title = configuration.getActivityTitle();
        if (title == null && document != null) {
            title = document.getTitle();
            if (TextUtils.isEmpty(title) && document.getUri() != null) {
                title = document.getUri().getLastPathSegment();
            }
        }
        setTitle(title == null ? "" : title);
    }

    // ---------------------------------------------------------------------------------------------
    // Document events
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onDocumentLoaded(@NonNull PSPDFDocument document) {
        onSetActivityTitle(configuration, document);
        updatePageOverlay();
        invalidateOptionsMenu();
        // Without an event bus, the views get no document and no system-bar events.
        EventBus eventBus = fragment.getEventBus();
        if (thumbnailBar != null && eventBus != null) {
            thumbnailBar.setDocument(document, fragment.getConfiguration(), eventBus);
            thumbnailBar.onPageChanged(document, fragment.getPage());
        }
        if (eventBus != null) {
            for (PSPDFViews.PSPDFView openable : openableViews) {
                openable.setDocument(document, fragment.getConfiguration(), eventBus);
                openable.onPageChanged(document, fragment.getPage());
            }
            // Applies the active view restored in onCreate now that the views hold the document.
            showActiveView();
            if (searchView != null) {
                // Lets the fragment draw the search view's result highlights on the pages.
                fragment.registerDrawableProvider(searchView.getSearchResultHighlighter());
            }
            // The bookmark adapter is rebuilt only when the fragment has changed, such as after
            // setDocument.
            if (outlineView != null && bookmarkFragment != fragment) {
                bookmarkFragment = fragment;
                outlineView.setBookmarkViewAdapter(new FragmentBookmarkAdapter(fragment));
            }
            // A ToggleSystemBars command flips the HUD when its action is TOGGLE, shows it when
            // the action is SHOW, and hides it for any other action; the subscription is
            // unsubscribed in onDestroy.
            systemBarsSubscription = eventBus.eventsWithType(Commands.ToggleSystemBars.class).subscribe(new Action1<Commands.ToggleSystemBars>() {
                @Override
                public void call(Commands.ToggleSystemBars command) {
                    onToggleActionbarVisibility(command.action == Commands.ToggleSystemBars.TOGGLE ? !hudVisible
                            : command.action == Commands.ToggleSystemBars.SHOW);
                }
            });
        }
    }

    @Override
    public void onDocumentLoadFailed(@NonNull Throwable exception) {
        PDFLog.logError(TAG, exception, "The document could not be opened.");
        // A failed load is logged and shown to the user, and the activity stays open.
        Toast.makeText(this, R.string.pspdf__document_could_not_be_opened, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onDocumentSave(@NonNull PSPDFDocument document, @NonNull DocumentSaveOptions saveOptions) {
        // The activity never blocks a save.
        return true;
    }

    @Override
    public void onDocumentSaved(@NonNull PSPDFDocument document) {
    }

    @Override
    public void onDocumentSaveFailed(@NonNull Throwable exception) {
        // Save failures are only logged, unlike load failures, which also show a toast.
        PDFLog.logError(TAG, exception, "The document could not be saved.");
    }

    /** With the automatic HUD, a tap on the document shows or hides it. */
    @Override
    public boolean onDocumentClick() {
        // Only the automatic HUD mode consumes the tap; in other modes, false leaves it to the
        // viewer.
        if (configuration.getHudViewMode() == HUDViewMode.HUD_VIEW_MODE_AUTOMATIC) {
            onToggleActionbarVisibility(!hudVisible);
            return true;
        }
        return false;
    }

    @Override
    public boolean onPageClick(@NonNull PSPDFDocument document, int pageIndex, @Nullable MotionEvent event,
                               @Nullable PointF pagePosition, @Nullable Annotation clickedAnnotation) {
        // Page taps are left unhandled.
        return false;
    }

    @Override
    public void onPageChanged(@NonNull PSPDFDocument document, int pageIndex) {
        // Moves the overlay, the thumbnail bar and every openable view to the new page.
        updatePageOverlay();
        if (thumbnailBar != null) {
            thumbnailBar.onPageChanged(document, pageIndex);
        }
        for (PSPDFViews.PSPDFView openable : openableViews) {
            openable.onPageChanged(document, pageIndex);
        }
    }

    @Override
    public void onDocumentZoomed(@NonNull PSPDFDocument document, int pageIndex, float scaleFactor) {
    }

    // ---------------------------------------------------------------------------------------------
    // PSPDFActivityAPI
    // ---------------------------------------------------------------------------------------------

    @NonNull
    @Override
    public PSPDFActivityConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public void setDocument(@NonNull Uri documentSourceUri, @Nullable String mimeType) {
        // Goes through the list overload, which replaces the fragment.
        setDocument(Collections.singletonList(documentSourceUri), null);
    }

    @Override
    public void setDocument(@NonNull DataProvider dataProvider, @Nullable String mimeType) {
        // A new document opens at page 0, not at the configuration's start page that onCreate
        // uses.
        setFragment(PSPDFFragment.newInstance(dataProvider, configuration.getConfiguration(), 0));
    }

    @Override
    public void setDocument(@NonNull List<Uri> documentSourceUris, @Nullable List<String> mimeTypes) {
        // Copies the Uris into a new list before building the fragment.
        setFragment(PSPDFFragment.newInstance(new ArrayList<>(documentSourceUris), configuration.getConfiguration(), 0));
    }

    @Override
    public int getPage() {
        // Returns 0 while there is no fragment.
        return fragment == null ? 0 : fragment.getPage();
    }

    @Override
    public void setPage(@IntRange(from = 0) int page) {
        setPage(page, false);
    }

    @Override
    public void setPage(@IntRange(from = 0) int page, boolean smoothScroll) {
        // Ignored while there is no fragment.
        if (fragment != null) {
            fragment.setPage(page, smoothScroll);
        }
    }

    @Override
    public void setOnContextualToolbarLifecycleListener(@Nullable ToolbarCoordinatorLayout.OnContextualToolbarLifecycleListener listener) {
        // Ignored when the layout has no toolbar coordinator.
        if (toolbarCoordinator != null) {
            toolbarCoordinator.setOnContextualToolbarLifecycleListener(listener);
        }
    }

    @Override
    public void removeOnContextualToolbarLifecycleListener() {
        // The listener is removed by setting it to null.
        setOnContextualToolbarLifecycleListener(null);
    }

    @Override
    public void setOnContextualToolbarMovementListener(@Nullable ToolbarCoordinatorLayout.OnContextualToolbarMovementListener listener) {
        if (toolbarCoordinator != null) {
            toolbarCoordinator.setOnContextualToolbarMovementListener(listener);
        }
    }

    @Override
    public void removeOnContextualToolbarMovementListener() {
        setOnContextualToolbarMovementListener(null);
    }

    @NonNull
    @Override
    public PSPDFViews getPSPDFViews() {
        // Returns the shared instance whose active type toggleView changes, so callers see the
        // live state.
        return views;
    }
}
