/*
 * Small static helpers for lists that may be null, an immutable key-value pair used to build
 * lookup tables, and a lookup of the annotation editing configuration. The list helpers return
 * null, an empty list or the original instance rather than throwing for missing input. The editing
 * configuration comes from the given configuration when it has one and otherwise from a default
 * built once and shared by all later calls.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CollectionUtils {
    /**
     * Built lazily on the first call whose configuration has none, using that call's context, and
     * reused by every later such call.
     */
    private static AnnotationEditingConfiguration cachedEditingConfiguration;

    public interface PositionComparator<T> {
        /** Compares the object with the number. */
        int compare(@NonNull final T obj, final int value);
    }

    @NonNull
    public static <T> List<T> emptyIfNull(@Nullable final List<T> list) {
        // The empty list from Collections.emptyList is immutable, so callers must not add to the
        // result when the input was null.
        return list == null ? Collections.emptyList() : list;
    }

    /** Checks if the list is not null and the requested index is within the array bounds. */
    @SuppressWarnings("WeakerAccess")
    @Nullable
    public static <T> T getElementOrNull(@Nullable final List<T> list, @IntRange(from = 0) int index) {
        // A null list gives null rather than throwing.
        if (list == null) return null;
        // Out-of-range indexes give null: for a list of size 3, index 3 or more returns null,
        // while 0 to 2 return elements.
        if (list.size() <= index) return null;
        return list.get(index);
    }

    // Returns the list itself if it already is an ArrayList, otherwise a copy.
    @Nullable
    public static <T> ArrayList<T> toArrayList(@Nullable final List<T> list) {
        if (list == null) return null;
        // The caller's own instance is returned, so changes to the result also change the input
        // list.
        if (list instanceof ArrayList) return (ArrayList<T>) list;

        // Any other list type is copied, so the result is independent of the input.
        return new ArrayList<>(list);
    }

    @Nullable
    public static <T> ArrayList<T> singletonArrayList(@Nullable final T obj) {
        // A null element gives null instead of a list containing null.
        if (obj == null) return null;
        final ArrayList<T> result = new ArrayList<>(1);
        result.add(obj);
        return result;
    }

    /** A minimal immutable KeyValue storage class. */
    public static final class KeyValue<K, V> {
        /**
         * Both fields are final and set only in the private constructor, so a pair never changes
         * after creation.
         */
        public final K key;
        public final V value;

        private KeyValue(K key, V value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Type arguments are inferred from the arguments, which keeps long literal tables of pairs
         * short.
         */
        public static <K, V> KeyValue<K, V> of(K key, V value) {
            return new KeyValue<>(key, value);
        }
    }

    @NonNull
    public static AnnotationEditingConfiguration getAnnotationEditingConfiguration(@NonNull Context context, @NonNull PSPDFConfiguration configuration) {
        // A configuration that supplies its own editing configuration always wins over the cached
        // default.
        AnnotationEditingConfiguration editingConfiguration = configuration.getAnnotationEditingConfiguration();
        if(editingConfiguration == null) {
            if(cachedEditingConfiguration == null) {
                // The builder receives only the first caller's context; its result is reused for
                // all later calls.
                cachedEditingConfiguration = new AnnotationEditingConfiguration.Builder(context).build();
            }
            editingConfiguration = cachedEditingConfiguration;
        }
        return editingConfiguration;
    }
}
