package com.pspdfkit.document.printing;

import android.content.Context;
import android.os.Build;
import android.print.PrintManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.AnnotationHelper;
import com.pspdfkit.framework.DocumentPrintAdapter;

/**
 * Whether documents may be printed from the viewer: the platform's print framework (API 19 and
 * up) and the configuration must offer printing, and the document must permit it. Printing hands
 * the document to the platform's print service.
 */
public final class DocumentPrintManager {

    private DocumentPrintManager() {
    }

    public static boolean isPrintingAvailable(@NonNull PSPDFActivityConfiguration configuration) {
        // Ignores the document's permissions; isPrintingEnabled adds that check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && configuration.isPrintingEnabled();
    }

    public static boolean isPrintingEnabled(@NonNull PSPDFActivityConfiguration configuration, @NonNull PSPDFDocument document) {
        return isPrintingAvailable(configuration) && document.hasPermission(DocumentPermission.PRINTING);
    }

    /** Starts a print job of the document (processed first when options are given), named after the options or the document title. */
    public static void print(@NonNull Context context, @NonNull PSPDFDocument document, @Nullable PrintOptions options) {
        // Checks neither the API level nor the permission. PrintManager needs API 19, so callers
        // check isPrintingEnabled first.
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        // A given document name wins over the document's title.
        String jobName = options != null && options.getDocumentName() != null ? options.getDocumentName() : AnnotationHelper.getDocumentTitle(context, document);
        printManager.print(jobName, new DocumentPrintAdapter(context, document, options, null, null), null);
    }
}
