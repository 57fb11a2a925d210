package t3.eldanex.gui.gridfs;

import t3.utils.gridfs.ColumnType;

/**
 * Maps each {@link ColumnType} to the case number used when switching over it.
 */
class FieldSwitchMap {
    /**
     * Indexed by enum ordinal; zero means a constant has no case number, and each case is 1 or
     * higher.
     */
    static final int[] fieldIndex = new int[ColumnType.values().length];

    static {
        // Each assignment sits in its own try, so a missing enum constant skips only that entry
        // and the others still load.
        try {
            fieldIndex[ColumnType.NAME.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            fieldIndex[ColumnType.SIZE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            fieldIndex[ColumnType.UPLOAD_DATE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            fieldIndex[ColumnType.ID.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
