package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.PDFBox;
import com.pspdfkit.document.PDFVersion;

import java.util.EnumSet;

/** Stand-in for the native layer's converters between engine values and the Java side's types. */
public final class Converters {
    @NonNull
    public static PDFVersion nativePdfVersionToPdfVersion(@NonNull NativePDFVersion version) {
        return new PDFVersion(version.getMajorVersion(), version.getMinorVersion());
    }

    @NonNull
    public static NativePDFBoxType pdfBoxToNativeBox(@NonNull PDFBox box) {
        return NativePDFBoxType.valueOf(box.name());
    }

    @NonNull
    public static EnumSet<NativeDocumentPermissions> permissionsToNativePermissions(@NonNull EnumSet<DocumentPermission> permissions) {
        EnumSet<NativeDocumentPermissions> result = EnumSet.noneOf(NativeDocumentPermissions.class);
        for (DocumentPermission permission : permissions) {
            result.add(NativeDocumentPermissions.valueOf(permission.name()));
        }
        return result;
    }

    @NonNull
    public static EnumSet<DocumentPermission> nativePermissionsToPermissions(@NonNull EnumSet<NativeDocumentPermissions> permissions) {
        EnumSet<DocumentPermission> result = EnumSet.noneOf(DocumentPermission.class);
        for (NativeDocumentPermissions permission : permissions) {
            result.add(DocumentPermission.valueOf(permission.name()));
        }
        return result;
    }
}
