package t3.eldanex.gui.gridfs;

import t3.utils.gridfs.GridFsFileField;

/**
 * Maps each {@link GridFsFileField} to the case number used when switching over it.
 */
class FieldSwitchMap {
    /**
     * Indexed by enum ordinal; zero means a constant has no case number, and each case is 1 or
     * higher.
     */
    static final int[] fieldIndex = new int[GridFsFileField.values().length];

    static {
        // Each assignment sits in its own try, so a missing enum constant skips only that entry
        // and the others still load.
        try {
            fieldIndex[GridFsFileField.NAME.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            fieldIndex[GridFsFileField.SIZE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            fieldIndex[GridFsFileField.UPLOAD_DATE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            fieldIndex[GridFsFileField.ID.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
