/*
 * Lookup from FieldType ordinals to small case numbers for switches on BINARY, DBREF and
 * OBJECT_ID.
 */
package t3.utils.docsview.tableview;

import app.utils.document.FieldType;

/**
 * Ordinal lookup for switches over {@link FieldType}.
 */
class FieldTypeSwitchMap {
    /**
     * Sized by the enum's constants at class load; every type not set below stays 0, which matches
     * no case.
     */
    static final int[] $SwitchMap$t3$utils$document$FieldType = new int[FieldType.values().length];

    static {
        // Each entry is guarded on its own, so a constant missing at run time leaves only its slot
        // at 0 and the others still load.
        try {
            $SwitchMap$t3$utils$document$FieldType[FieldType.BINARY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$t3$utils$document$FieldType[FieldType.DBREF.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$t3$utils$document$FieldType[FieldType.OBJECT_ID.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
