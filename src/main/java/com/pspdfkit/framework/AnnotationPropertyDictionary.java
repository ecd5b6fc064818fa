/*
 * Stores annotation values in a sparse array keyed by integer and records every key a setter
 * touches in a list of changed keys, all under a lock on the properties array. Getters return a
 * stored value only if it has the requested type, and return null or a default when nothing is
 * stored. writeToAnnotation turns only the changed keys into a FlatBuffers table in two passes.
 * The first pass builds strings, vectors and rects, which must exist before the table starts. The
 * second adds each field to its slot, hands the bytes to the provider and keeps the returned
 * bounds. clear() resets both the changed-key list and the modified flag, while a write resets
 * only the list.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.datastructures.ImmutableDate;
import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Holds annotation properties by key and tracks which of them changed, so the changes can be written to a native annotation.
 */
public final class AnnotationPropertyDictionary implements Cloneable {

    /**
     * Every method here synchronizes on this array, so it also serves as the lock for dirtyKeys
     * and modified.
     */
    @NonNull public final SparseArrayCompat<Object> properties;
    /**
     * Keys set since the last write or clear(), in the order writeToAnnotation walks them in both
     * passes.
     */
    @NonNull private final UniqueLinkedList<Integer> dirtyKeys;
    /**
     * Set by every setter and reset only by clear(), so it stays true after writeToAnnotation
     * empties dirtyKeys.
     */
    private boolean modified;

    /**
     * Creates a new empty property set.
     */
    public AnnotationPropertyDictionary() {
        properties = new SparseArrayCompat<Object>();
        dirtyKeys = new UniqueLinkedList<Integer>();
        modified = false;
    }

    /**
     * Used only by clone() to wrap the copied collections.
     */
    private AnnotationPropertyDictionary(@NonNull SparseArrayCompat<Object> properties,
                                         @NonNull UniqueLinkedList<Integer> dirtyKeys,
                                         boolean modified) {
        this.properties = properties;
        this.dirtyKeys = dirtyKeys;
        this.modified = modified;
    }

    /**
     * A null value is stored under the key rather than removed, and the key is still marked
     * changed.
     */
    public final void setInteger(int key, @Nullable Integer value) {
        synchronized (properties) {
            properties.put(key, value);
            dirtyKeys.add(key);
            modified = true;
        }
    }

    public final void setString(int key, @Nullable String value) {
        synchronized (properties) {
            properties.put(key, value);
            dirtyKeys.add(key);
            modified = true;
        }
    }

    /**
     * Key 9 is serialized as a rect struct and is overwritten with the bounds the provider returns
     * after a write.
     */
    public final void setBounds(RectF value) {
        synchronized (properties) {
            properties.put(9, value);
            dirtyKeys.add(9);
            modified = true;
        }
    }

    public final void setDate(int key, @Nullable Date date) {
        synchronized (properties) {
            // Dates are stored as ImmutableDate.
            properties.put(key, date == null ? null : new ImmutableDate(date));
            dirtyKeys.add(key);
            modified = true;
        }
    }

    /**
     * The primitive is boxed to Boolean, which getBoolean reads back with a Boolean type check.
     */
    public final void setBoolean(int key, boolean value) {
        synchronized (properties) {
            properties.put(key, value);
            dirtyKeys.add(key);
            modified = true;
        }
    }

    /**
     * Unlike the other setters, null removes the key. For example, key 100 set to null gets no
     * ink-path vector in pass one, so it gets the placeholder 0, and addOffset(7, 0, 0) then
     * writes nothing because the value equals the default.
     */
    public final void setObject(int key, @Nullable Object value) {
        synchronized (properties) {
            if (value == null) {
                properties.remove(key);
            } else {
                properties.put(key, value);
            }
            dirtyKeys.add(key);
            modified = true;
        }
    }

    @Override
    protected final Object clone() throws CloneNotSupportedException {
        // The result of super.clone() is discarded. The copy is built from cloned collections, and
        // the stored values themselves are shared between both instances.
        super.clone();
        return new AnnotationPropertyDictionary((SparseArrayCompat<Object>) this.properties.clone(),
            (UniqueLinkedList<Integer>) this.dirtyKeys.clone(), this.modified);
    }

    @Override
    public final String toString() {
        return "AnnotationPropertyDictionary{" + properties.toString() + "}";
    }

    /**
     * False both for a key that is absent and for a key stored with a null value.
     */
    private boolean hasProperty(int key) {
        synchronized (properties) {
            return properties.get(key) != null;
        }
    }

    /**
     * Returns the current value of the given property, or null if the property hasn't been set yet.
     */
    @Nullable
    public final <T> T getProperty(int key, @NonNull Class<T> clazz) {
        synchronized (properties) {
            // A missing key and a stored null both end in the null return. A value of another type
            // throws, for example asking for Float under a key that holds an Integer.
            Object value = this.properties.get(key);
            if (value == null) {
                return null;
            }
            if (clazz.isInstance(value)) {
                return clazz.cast(value);
            } else {
                throw new IllegalArgumentException("Property with key " + key + " is not a " + clazz.getName());
            }
        }
    }

    /**
     * Returns the current String value of the given property, or null if the property hasn't been set yet.
     */
    @Nullable
    public final String getString(int key) {
        return getProperty(key, String.class);
    }

    /**
     * Returns the current Integer value of the given property, or null if the property hasn't been set yet.
     */
    @Nullable
    private Integer getInteger(int key) {
        return getProperty(key, Integer.class);
    }

    /**
     * Returns 0.0f when nothing is stored. A stored Integer is not converted; it throws.
     */
    public final float getFloat(int key) {
        Float value = getProperty(key, Float.class);
        if (value == null) {
            return 0.0f;
        }
        return value;
    }

    public final int getInt(int key, int fallback) {
        Integer value = getProperty(key, Integer.class);
        if (value == null) {
            return fallback;
        }
        return value;
    }

    /**
     * Returns the current date value of the given property, or null if the property hasn't been set yet.
     */
    @Nullable
    public final Date getDate(int key) {
        return getProperty(key, Date.class);
    }

    /**
     * Returns the current boolean value of the given property.
     * Returns false if the value hasn't been set yet.
     */
    public final boolean getBoolean(int key) {
        Boolean value = getProperty(key, Boolean.class);
        if (value == null) {
            return false;
        }
        return value;
    }

    /**
     * Forgets all pending changes and resets the modified flag.
     */
    public final void clear() {
        synchronized (properties) {
            this.dirtyKeys.clear();
            modified = false;
        }
    }

    /**
     * Reflects pending writes, whereas isDirty() reflects sets since the last clear().
     */
    public final boolean hasChanges() {
        synchronized (properties) {
            return dirtyKeys.size() > 0;
        }
    }

    /**
     * Returns whether any property has been set since the last call to {@link #clear()}.
     */
    public final boolean isDirty() {
        synchronized (properties) {
            return modified;
        }
    }

    // Export the content of the dictionary as annotation properties.

    /**
     * Writes the changed properties to the given annotation and forgets the pending changes.
     */
    public final void writeToAnnotation(@NonNull AnnotationProvider provider, @NonNull NativeAnnotation annotation) {
        synchronized (properties) {
            // No need to do anything, if there's no changes.
            if (this.dirtyKeys.size() == 0) {
                return;
            }

            // Writing changes requires a license that allows annotation editing.
            if (this.dirtyKeys.size() > 0 && !GlobalState.getCache().allowsAnnotationEditing()) {
                throw new PSPDFInvalidLicenseException("Your license does not allow annotation editing.");
            }

            // An initial capacity of 0 is allowed because the builder grows its buffer as objects
            // are added.
            FlatBufferBuilder builder = new FlatBufferBuilder((byte) 0);

            // First we prepare all values that have to be written before the table is started.
            LinkedList<Integer> dirtyKeys = this.dirtyKeys;
            // Maps each changed key to the offset created for it in pass one. Pass two unboxes
            // fieldMap.get(key), so every key it reads needs an entry here.
            SparseArrayCompat<Integer> fieldMap = new SparseArrayCompat<Integer>();
            for (final int key : dirtyKeys) {
                switch (key) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 1001:
                    case 4000:
                    case 6000:
                    case 6001:
                        // A null string creates no offset, and the placeholder below then covers
                        // the key.
                        if (getString(key) != null) {
                            // Write the string as a byte vector.
                            fieldMap.put(key, builder.createString(getString(key)));
                        }
                        break;
                    case 9:
                        // Key 9 receives a rect here as well as in pass two.
                        fieldMap.put(key, AnnotationSerializer.writeRect(getProperty(key, RectF.class), builder));
                        break;
                    case 100:
                        List paths = (List) getProperty(key, Object.class);
                        if (paths != null) {
                            fieldMap.put(key, AnnotationSerializer.writeInkPaths(paths, builder));
                        }
                        break;
                    case 102:
                        // Only an ArrayList is accepted here. Any other List stored under key 102
                        // throws IllegalArgumentException from getProperty.
                        List lineEndTypes = getProperty(102, ArrayList.class);
                        if (lineEndTypes != null) {
                            fieldMap.put(key, AnnotationSerializer.writeLineEndTypes(lineEndTypes, builder));
                        }
                        break;
                    case 5000:
                        List rects = (List) getProperty(key, Object.class);
                        if (rects != null) {
                            fieldMap.put(key, AnnotationSerializer.writeRects(rects, builder));
                        }
                        break;
                }

                // Otherwise write value 0 as a place holder.
                if (fieldMap.indexOfKey(key) < 0) {
                    // Guarantees that pass two never unboxes a null. Since addOffset skips values
                    // equal to its default of 0, a placeholder leaves the field unwritten.
                    fieldMap.put(key, (int)0);
                }
            }

            // Start off with writing a table.
            builder.startTable(58);

            // Next up the table fields are written.
            for (final Integer key : dirtyKeys) {
                // Each key maps to a fixed slot, and the order of add calls does not affect the
                // table layout. addBoolean, addFloat and addByte omit values equal to their
                // default, for example a false boolean or a 0.0f float.
                switch (key) {
                    case 2000:
                        builder.addBoolean(47, getBoolean(key), false);
                        break;
                    case 5000:
                        builder.addOffset(5, (int)fieldMap.get(key), 0);
                        break;
                    case 4000:
                        if (getString(key) != null) {
                            builder.addOffset(10, (int)fieldMap.get(key), 0);
                        }
                        break;
                    case 4001:
                        builder.addBoolean(49, getBoolean(key), false);
                        break;
                    case 6000:
                        if (hasProperty(key)) {
                            builder.addOffset(39, (int)fieldMap.get(key), 0);
                        }
                        break;
                    case 6001:
                        if (hasProperty(key)) {
                            builder.addOffset(40, (int)fieldMap.get(key), 0);
                        }
                        break;

                    // Keys 0 and 1 are accepted but contribute no field.
                    case 0:
                    case 1:
                        // Do nothing here.
                        continue;

                    case 2:
                        if (hasProperty(key)) {
                            builder.addOffset(41, (int)fieldMap.get(key), 0);
                        }
                        break;
                    case 3:
                        if (hasProperty(key)) {
                            builder.addOffset(36, (int)fieldMap.get(key), 0);
                        }
                        break;
                    case 4:
                        if (hasProperty(key)) {
                            builder.addOffset(38, (int)fieldMap.get(key), 0);
                        }
                        break;
                    case 5:
                        if (hasProperty(key)) {
                            builder.addOffset(37, (int)fieldMap.get(key), 0);
                        }
                        break;
                    case 6:
                        if (hasProperty(key)) {
                            builder.addOffset(45, (int)fieldMap.get(key), 0);
                        }
                        break;
                    case 7:
                        // writeDate returns null when there is nothing to write, and the slot is
                        // then left empty.
                        Integer date = AnnotationSerializer.writeDate(getDate(key), builder);
                        if (date != null) {
                            builder.addStruct(42, date, 0);
                        }
                        break;
                    case 8:
                        Integer modifiedDate = AnnotationSerializer.writeDate(getDate(key), builder);
                        if (modifiedDate != null) {
                            builder.addStruct(43, modifiedDate, 0);
                        }
                        builder.addStruct(43, (int)fieldMap.get(key), 0);
                        break;
                    case 9:
                        // The struct is created inline immediately before addStruct, as
                        // FlatBuffers requires for structs inside an open table.
                        Integer boundingRect = AnnotationSerializer.writeRect(getProperty(key, RectF.class), builder);
                        if (boundingRect != null) {
                            builder.addStruct(4, boundingRect, 0);
                        }
                        break;
                    case 10: {
                        Integer offset = AnnotationSerializer.writeInteger(getInteger(key), builder);
                        if (offset != null) {
                            builder.addStruct(11, offset, 0);
                        }
                        break;
                    }
                    case 11: {
                        Integer offset = AnnotationSerializer.writeInteger(getInteger(key), builder);
                        if (offset != null) {
                            builder.addStruct(13, offset, 0);
                        }
                        break;
                    }
                    case 12:
                        builder.addFloat(17, getFloat(key), 0);
                        break;

                    case 100:
                        builder.addOffset(7, (int)fieldMap.get(key), 0);
                        break;
                    case 101:
                        builder.addFloat(16, getFloat(key), 0);
                        break;
                    case 102:
                        builder.addOffset(31, (int)fieldMap.get(key), 0);
                        break;

                    case 1000:
                        // The cast keeps the low 8 bits, so a stored 300 is written as 44.
                        byte byteValue = (byte) getInt(key, 0);
                        // Default values are only written when the builder forces them.
                        builder.addByte(48, byteValue, 0);
                        break;
                    case 1001:
                        if (hasProperty(key)) {
                            builder.addOffset(24, (int)fieldMap.get(key), 0);
                        }
                        break;
                    case 1002:
                        builder.addFloat(25, getFloat(key), 0);
                        break;
                    case 1003: {
                        Integer offset = AnnotationSerializer.writeInteger(getInteger(key), builder);
                        if (offset != null) {
                            builder.addStruct(14, offset, 0);
                        }
                        break;
                    }
                    case 1004: {
                        Integer offset = AnnotationSerializer.writeInteger(getInteger(key), builder);
                        if (offset != null) {
                            builder.addStruct(15, offset, 0);
                        }
                        break;
                    }

                    // Throwing here leaves dirtyKeys untouched, so the changes stay pending and
                    // the lock is released as the exception propagates.
                    default:
                        throw new IllegalArgumentException(String.format(Locale.US,
                            "Field implementation missing (%d), implement field conversion!", key));
                }
            }

            // Finish writing and write the table content as new annotation property buffer.
            int endTable = builder.endTable();
            // Finishing aligns the buffer and writes the root table offset.
            builder.finish(endTable);

            // Pull finished buffer out of the builder
            byte[] copy = builder.sizedByteArray();

            // The returned bounds are stored with a direct put rather than setBounds, so key 9 is
            // not marked changed again.
            final RectF boundingRect = provider.setProperties(annotation, copy);
            if (boundingRect != null) {
                properties.put(9, boundingRect);
            }
            // Only the pending keys are cleared; modified keeps its value until clear().
            this.dirtyKeys.clear();
        }
    }

    /**
     * Equality looks only at stored key/value pairs, ignoring pending keys and the modified flag.
     * Identical references skip the equals call.
     */
    @Override
    public final boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (that == null || getClass() != that.getClass()) {
            return false;
        }

        AnnotationPropertyDictionary other = (AnnotationPropertyDictionary)that;

        if (this.properties.size() != other.properties.size()) {
            return false;
        }
        for (int i = 0; i < this.properties.size(); i++) {
            final int key = this.properties.keyAt(i);
            if (this.properties.get(key) != other.properties.get(key)) {
                if (this.properties.get(key) == null && other.properties.get(key) != null) {
                    return false;
                } else if (!this.properties.get(key).equals(other.properties.get(key))) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Keys are visited in index order. For example, a single key 9 with value hash h gives
        // (0*37+9)*37+h = 333+h.
        int result = 0;
        for (int i = 0; i < this.properties.size(); i++) {
            result =
                (result * 37 + this.properties.keyAt(i)) * 37 + (this.properties.valueAt(i) == null ? 0 : this.properties.valueAt(i).hashCode());
        }
        return result;
    }
}
