package com.pspdfkit.document.sharing;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * Hands content to the apps that share it.
 */
public final class DocumentSharingManager {

    private DocumentSharingManager() {
    }

    /** Offers the text to every app that takes plain text, through the system's chooser. */
    public static void shareText(@NonNull Context context, @NonNull String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title leaves the chooser with the system's default title.
        Intent chooser = Intent.createChooser(intent, null);
        // Needed because the context may not be an activity. Starting an activity from a
        // non-activity context without a new task fails.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
