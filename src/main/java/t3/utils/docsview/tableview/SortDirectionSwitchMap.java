/*
 * Lookups from enum ordinals to small case numbers for switches over SortOrder (Ascending,
 * Descending) and FieldType (OBJECT, ARRAY). Unlisted constants, such as Natural, stay 0 and match
 * no case.
 */
package t3.utils.docsview.tableview;

import app.utils.document.FieldType;

/**
 * Ordinal lookups for switches over {@link SortOrder} and {@link FieldType}.
 */
class SortDirectionSwitchMap {
    static final int[] $SwitchMap$t3$utils$document$FieldType;
    /**
     * Filled first in the static block; the FieldType table is allocated afterwards inside the
     * same block.
     */
    static final int[] $SwitchMap$t3$utils$docsview$tableview$SortOrder = new int[SortOrder.values().length];

    static {
        try {
            $SwitchMap$t3$utils$docsview$tableview$SortOrder[SortOrder.Ascending.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$t3$utils$docsview$tableview$SortOrder[SortOrder.Descending.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Each try guards one constant, so a constant missing at run time leaves just its slot at
        // 0.
        $SwitchMap$t3$utils$document$FieldType = new int[FieldType.values().length];
        try {
            $SwitchMap$t3$utils$document$FieldType[FieldType.OBJECT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$t3$utils$document$FieldType[FieldType.ARRAY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
