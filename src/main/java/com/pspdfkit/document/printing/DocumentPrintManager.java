package com.pspdfkit.document.printing;

import android.os.Build;
import android.support.annotation.NonNull;

import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.PSPDFDocument;

/**
 * Whether documents may be printed from the viewer: the platform's print framework (API 19 and
 * up) and the configuration must offer printing, and the document must permit it.
 */
public final class DocumentPrintManager {

    private DocumentPrintManager() {
    }

    public static boolean isPrintingAvailable(@NonNull PSPDFActivityConfiguration configuration) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && configuration.isPrintingEnabled();
    }

    public static boolean isPrintingEnabled(@NonNull PSPDFActivityConfiguration configuration, @NonNull PSPDFDocument document) {
        return isPrintingAvailable(configuration) && document.hasPermission(DocumentPermission.PRINTING);
    }
}
