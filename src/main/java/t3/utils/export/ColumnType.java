package t3.utils.export;

import app.utils.document.FieldType;

/**
 * The type a CSV column is imported as: the field type of its values and, for dates, the layout
 * the text is read in.
 */
public enum ColumnType {
    STRING(FieldType.STRING, null),
    NUMBER(FieldType.NUMBER, null),
    NUMBER_INT(FieldType.NUMBER_INT, null),
    NUMBER_LONG(FieldType.NUMBER_LONG, null),
    NUMBER_DECIMAL(FieldType.NUMBER_DECIMAL, null),
    BOOLEAN(FieldType.BOOLEAN, null),
    OBJECTID(FieldType.OBJECT_ID, null),
    DATE_ISO(FieldType.DATE, CsvDateFormat.DATE_ISO),
    DATE_LOCALE(FieldType.DATE, CsvDateFormat.DATE_LOCALE),
    DATE_MDY(FieldType.DATE, CsvDateFormat.DATE_MDY),
    DATE_DMY(FieldType.DATE, CsvDateFormat.DATE_DMY),
    DATE_YMD(FieldType.DATE, CsvDateFormat.DATE_YMD),
    DATE_MYD(FieldType.DATE, CsvDateFormat.DATE_MYD),
    DATE_DYM(FieldType.DATE, CsvDateFormat.DATE_DYM),
    DATE_YDM(FieldType.DATE, CsvDateFormat.DATE_YDM);

    public final FieldType type;
    public final CsvDateFormat hint;

    ColumnType(FieldType type, CsvDateFormat hint) {
        this.type = type;
        this.hint = hint;
    }

    /**
     * @return The column type of values of that field type; dates are read as ISO 8601, and types
     *         with no column type of their own as strings
     */
    public static ColumnType valueOf(FieldType type) {
        for (ColumnType columnType : values()) {
            if (columnType.type == type) {
                return columnType;
            }
        }
        return STRING;
    }
}
