/*
 * Turns document actions into page navigation or activity launches. The constructor subscribes to
 * ExecuteAction commands on the host's event bus, so actions posted there run through
 * executeAction, which can also be called directly. Go-to and named actions become ShowPage
 * commands posted back on that same bus. URI actions are parsed into a MediaUri and opened in the
 * media dialog, the YouTube activity or a generic view intent, and a missing activity is logged
 * instead of thrown.
 */
package com.pspdfkit.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.annotations.actions.NamedAction;
import com.pspdfkit.annotations.actions.URIAction;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.media.MediaUri;
import com.pspdfkit.ui.PSPDFFragment;
import com.pspdfkit.ui.PSPDFMediaDialog;
import com.pspdfkit.ui.PSPDFYouTubeActivity;

import rx.functions.Action1;

public final class DefaultActionResolver implements ActionResolver {

    /**
     * From construction on, every ExecuteAction posted to the host's bus is handled here; the
     * callback reads the host and fragment fields, so both must be set.
     */
    public DefaultActionResolver(@NonNull PSPDFFragment fragment, @NonNull DocumentView host) {
        this.fragment = fragment;
        this.host = host;
        // Listen for action execution commands.
        host.getEventBus().eventsWithType(Commands.ExecuteAction.class).subscribe(new Action1<Commands.ExecuteAction>() {
            @Override
            public void call(@NonNull Commands.ExecuteAction actionEvent) {
                executeAction(actionEvent.action);
            }
        });
    }

    /**
     * Supplies the Context used to start activities and the configuration that decides whether
     * video playback is enabled.
     */
    @NonNull private final PSPDFFragment fragment;

    /**
     * Supplies the event bus, the loaded document, and the current page and page count that named
     * actions navigate from.
     */
    @NonNull protected final DocumentView host;

    /**
     * Dispatches on the action type; types with no case are logged as warnings and otherwise
     * ignored.
     */
    @Override
    @VisibleForTesting
    public void executeAction(@NonNull Action action) {
        Context context;

        action.toString();

        switch (action.getType()) {
            case GOTO:
                GoToAction gotoAction = (GoToAction) action;
                // Unlike named actions, this index is posted without clamping to the page count.
                int pageIndex = gotoAction.getPageIndex();
                host.getEventBus().post(new Commands.ShowPage(pageIndex));
                break;
            case URI:
                URIAction uriAction = (URIAction) action;
                String uriString = uriAction.getUri();
                // An action without a URI launches nothing.
                if (uriString == null) {
                    // Fail, action not correctly initialized.
                    break;
                }

                // The fragment can have no context, for example when it is not attached, and then
                // nothing is launched.
                context = fragment.getContext();
                if (context == null) {
                    return;
                }

                // The parsed media type alone decides which screen opens the link.
                MediaUri mediaUri = MediaUri.parse(uriString);
                switch (mediaUri.getType()) {
                    case GALLERY:
                    case VIDEO_MEDIA:
                    case WEB:
                        // Gallery, video and web links all share the media dialog; the playback
                        // flag is passed on so the dialog knows whether video may play.
                        Intent intent = new Intent(context, PSPDFMediaDialog.class);
                        intent.putExtra("PSPDFKit.MediaURI", mediaUri);
                        intent.putExtra("PSPDFKit.VideoPlaybackEnabled",
                                        fragment.getConfiguration().isVideoPlaybackEnabled());
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            PDFLog.logError("PSPDFKit.ActionResolver", e,
                                    "Activity PSPDFMediaDialog doesn't exist (make sure it's declared in manifest).");
                        }
                        break;

                    case VIDEO_YOUTUBE:
                        // With playback disabled, YouTube links do nothing at all, not even the
                        // dialog fallback.
                        if (fragment.getConfiguration().isVideoPlaybackEnabled()) {
                            try {
                                // When YouTube lib isn't included YouTubeActivity won't be found.
                                Class.forName("com.pspdfkit.ui.PSPDFYouTubeActivity");
                                Intent youTubeIntent = new Intent(context, PSPDFYouTubeActivity.class);
                                // Put URI as extra into intent.
                                youTubeIntent.putExtra("PSPDFKit.MediaURI", mediaUri);
                                context.startActivity(youTubeIntent);
                            } catch (ClassNotFoundException e) {
                                PDFLog.logInfo("PSPDFKit.ActionResolver", e,
                                         "YouTube API dependency not found, opening video with PSPDFMediaDialog.");
                                // When lib is missing fall back to open video from MediaDialog.
                                Intent dialogIntent = new Intent(context, PSPDFMediaDialog.class);
                                dialogIntent.putExtra("PSPDFKit.MediaURI", mediaUri);
                                dialogIntent.putExtra("PSPDFKit.VideoPlaybackEnabled",
                                                      fragment.getConfiguration().isVideoPlaybackEnabled());
                                try {
                                    context.startActivity(dialogIntent);
                                } catch (ActivityNotFoundException ea) {
                                    PDFLog.logError("PSPDFKit.ActionResolver", ea,
                                            "Activity PSPDFMediaDialog doesn't exist (make sure it's declared in manifest).");
                                }
                            } catch (ActivityNotFoundException e) {
                                // Reached when the class exists but no matching activity is
                                // declared, so the media dialog opens the video instead.
                                PDFLog.logInfo("PSPDFKit.ActionResolver", e,
                                         "PSPDFYouTubeActivity not found - make sure it's declared in manifest, opening video with PSPDFMediaDialog.");
                                // When activity is missing fall back to open video from MediaDialog.
                                Intent fallbackIntent = new Intent(context, PSPDFMediaDialog.class);
                                fallbackIntent.putExtra("PSPDFKit.MediaURI", mediaUri);
                                fallbackIntent.putExtra("PSPDFKit.VideoPlaybackEnabled",
                                                        fragment.getConfiguration().isVideoPlaybackEnabled());
                                try {
                                    context.startActivity(fallbackIntent);
                                } catch (ActivityNotFoundException ea) {
                                    PDFLog.logError("PSPDFKit.ActionResolver", ea,
                                            "Activity PSPDFMediaDialog doesn't exist (make sure it's declared in manifest).");
                                }
                            }
                        }
                        break;

                    case OTHER:
                        // Any other link goes to whichever installed app handles a view intent for
                        // that URI; if none can, only an error is logged.
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, mediaUri.getParsedUri());
                        try {
                            context.startActivity(intent2);
                        } catch (ActivityNotFoundException e) {
                            PDFLog.logError("PSPDFKit.ActionResolver", e, "Could not find an activity to open " + mediaUri.getUri());
                        }
                        break;

                    // Media types without a case open nothing and log nothing.
                    default:
                        // Unknown URIs are ignored.
                }

                break;
            case NAMED:
                NamedAction namedAction = (NamedAction) action;
                // Named actions are ignored until a document is loaded, since the page count is
                // needed to bound the target.
                if (host.getDocument() != null) {
                    int currentPage = host.getPage();
                    int pageCount = host.getPageCount();
                    EventBus eventBus = host.getEventBus();
                    switch (namedAction.getNamedActionType()) {
                        case FIRSTPAGE:
                            eventBus.post(new Commands.ShowPage(0));
                            break;

                        case LASTPAGE:
                            // The last index is one below the count: with 10 pages this posts page
                            // 9.
                            eventBus.post(new Commands.ShowPage(pageCount - 1));

                            break;

                        case PREVIOUSPAGE:
                        case GOBACK:
                            // GOBACK is treated the same as previous page. Clamping keeps the
                            // target in range: on page 0 of 10, clamp(-1, 0, 9) gives 0, so the
                            // view stays put.
                            eventBus.post(new Commands.ShowPage(GeometryUtils.clamp(currentPage - 1, 0, pageCount - 1)));
                            break;

                        case NEXTPAGE:
                        case GOFORWARD:
                            // GOFORWARD is treated the same as next page. On the last page of 10,
                            // clamp(10, 0, 9) gives 9, so nothing moves.
                            eventBus.post(new Commands.ShowPage(GeometryUtils.clamp(currentPage + 1, 0, pageCount - 1)));
                            break;

                        case GOTOPAGE:
                            int targetPage;
                            try {
                                // The action string is used directly as a page index and then
                                // clamped: "25" in a 10-page document shows page 9. Text that is
                                // not a number only logs an error.
                                targetPage = Integer.parseInt(namedAction.getActionString());
                                eventBus.post(new Commands.ShowPage(GeometryUtils.clamp(targetPage, 0, pageCount - 1)));
                            } catch (NumberFormatException e) {
                                PDFLog.logError("PSPDFKit.ActionResolver", e, "Invalid GOTOPAGE named action page: " + namedAction.getActionString());
                            }
                            break;

                        default:
                            PDFLog.logWarning("PSPDFKit.ActionResolver", "Unknown named action type: " + namedAction.getNamedActionType());
                            break;
                    }
                }
                break;

            default:
                // Reached for action types this resolver has no handling for.
                PDFLog.logWarning("PSPDFKit.ActionResolver", "Unknown action " + action + " of type " + action.getType());
        }
    }

}
