/*
 * Stand-in for the Android support library's SparseArrayCompat (not served by the registries):
 * the platform's SparseArray does the work (put, get, remove, indexOfKey, keyAt, valueAt, size,
 * clone, toString).
 */
package android.support.v4.util;

import android.util.SparseArray;

public class SparseArrayCompat<E> extends SparseArray<E> {
}
