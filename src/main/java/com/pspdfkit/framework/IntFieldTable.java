package com.pspdfkit.framework;

/**
 * A {@link Table} whose first field is a vector.
 */
public final class IntFieldTable extends Table {
    /**
     * Returns the length of the vector in the first field, or 0 if the field is absent.
     */
    public int getValue() {
        // Vtable offset 4 is the table's first field.
        int o = __offset(4);
        return o != 0 ? __vector_len(o) : 0;
    }
}
