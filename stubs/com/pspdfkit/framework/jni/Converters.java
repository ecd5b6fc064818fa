package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.annotations.actions.NamedAction;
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
     * The action of a property table's action field: its first field the kind (0 URI, 1 go to
     * page, 2 named), the second the page index, the third the name of a named action (PDF names
     * such as "NextPage"; others are left out), the fourth a table whose first field is the URI.
     */
    @Nullable
    public static Action nativeActionToAction(@Nullable ReadableTable action) {
        if (action == null) {
            return null;
        }
        int kindOffset = action.__offset(4);
        int kind = kindOffset == 0 ? 0 : action.bb.getInt(kindOffset + action.bb_pos);
        if (kind == 1) {
            int pageOffset = action.__offset(6);
            int page = pageOffset == 0 ? -1 : action.bb.getInt(pageOffset + action.bb_pos);
            return page < 0 ? null : new GoToAction(page);
        } else if (kind == 2) {
            int nameOffset = action.__offset(8);
            String name = nameOffset == 0 ? "" : action.__string(nameOffset + action.bb_pos);
            NamedAction.NamedActionType type = name.equals("NextPage") ? NamedAction.NamedActionType.NEXTPAGE
                    : name.equals("PrevPage") ? NamedAction.NamedActionType.PREVIOUSPAGE
                    : name.equals("FirstPage") ? NamedAction.NamedActionType.FIRSTPAGE
                    : name.equals("LastPage") ? NamedAction.NamedActionType.LASTPAGE
                    : name.equals("GoBack") ? NamedAction.NamedActionType.GOBACK
                    : name.equals("GoForward") ? NamedAction.NamedActionType.GOFORWARD : null;
            return type == null ? null : new NamedAction(type, name);
        }
        Table uri = action.resolveIndirect(new Table());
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
