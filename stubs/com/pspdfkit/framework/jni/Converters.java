package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.URIAction;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.PDFBox;
import com.pspdfkit.document.PDFVersion;
import com.pspdfkit.framework.ReadableTable;
import com.pspdfkit.framework.Table;

import java.util.EnumSet;

/** Stand-in for the native layer's converters between engine values and the Java side's types. */
public final class Converters {
    /** The annotation type of a property table's type field, which holds a NativeAnnotationType ordinal. */
    @NonNull
    public static AnnotationType FBSAnnotationTypeToAnnotationType(short type) {
        return AnnotationType.valueOf(NativeAnnotationType.values()[type].name());
    }

    /**
     * The action of a property table's action field: its fourth field refers to a table whose first
     * field is the URI (the only kind of action the engine stand-in hands over).
     */
    @Nullable
    public static Action nativeActionToAction(@Nullable ReadableTable action) {
        Table uri = action == null ? null : action.resolveIndirect(new Table());
        int offset = uri == null ? 0 : uri.__offset(4);
        return offset == 0 ? null : new URIAction(uri.__string(offset + uri.bb_pos));
    }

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
