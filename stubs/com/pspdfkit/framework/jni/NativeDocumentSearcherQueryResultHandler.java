package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/** Stand-in for the native text search's callbacks: the results of each page searched, then the end. */
public abstract class NativeDocumentSearcherQueryResultHandler {
    public abstract void pageResultHandler(@NonNull NativeDocumentSearcherQuery query, @NonNull String searchIdentifier, long pageIndex, @NonNull ArrayList<NativeDocumentSearcherResult> results);

    public abstract void searchCompleteHandler(@NonNull NativeDocumentSearcherQuery query, @NonNull String searchIdentifier);
}
