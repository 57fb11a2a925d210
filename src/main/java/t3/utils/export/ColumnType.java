package t3.utils.export;

import app.utils.document.FieldType;

/**
 * The type a CSV column is imported as: the field type of its values and, for dates, the layout
 * the text is read in.
 */
public enum ColumnType {
    /**
     * hint is null for every non-date column.
     */
    STRING(FieldType.STRING, null),
    NUMBER(FieldType.NUMBER, null),
    NUMBER_INT(FieldType.NUMBER_INT, null),
    NUMBER_LONG(FieldType.NUMBER_LONG, null),
    NUMBER_DECIMAL(FieldType.NUMBER_DECIMAL, null),
    BOOLEAN(FieldType.BOOLEAN, null),
    OBJECTID(FieldType.OBJECT_ID, null),
    DATE_ISO(FieldType.DATE, CsvOptionsPanel.DATE_ISO),
    DATE_LOCALE(FieldType.DATE, CsvOptionsPanel.DATE_LOCALE),
    DATE_MDY(FieldType.DATE, CsvOptionsPanel.DATE_MDY),
    DATE_DMY(FieldType.DATE, CsvOptionsPanel.DATE_DMY),
    DATE_YMD(FieldType.DATE, CsvOptionsPanel.DATE_YMD),
    DATE_MYD(FieldType.DATE, CsvOptionsPanel.DATE_MYD),
    DATE_DYM(FieldType.DATE, CsvOptionsPanel.DATE_DYM),
    DATE_YDM(FieldType.DATE, CsvOptionsPanel.DATE_YDM);

    public final FieldType type;
    public final CsvOptionsPanel hint;

    ColumnType(FieldType type, CsvOptionsPanel hint) {
        this.type = type;
        this.hint = hint;
    }

    /**
     * @return The column type of values of that field type; dates are read as ISO 8601, and types
     *         with no column type of their own as strings
     */
    public static ColumnType valueOf(FieldType type) {
        // The first match in declaration order wins, so FieldType.DATE maps to DATE_ISO. DATE_ISO
        // must stay the first date constant.
        for (ColumnType columnType : values()) {
            if (columnType.type == type) {
                return columnType;
            }
        }
        // A field type with no constant of its own, such as one not listed above, is imported as
        // STRING.
        return STRING;
    }
}
