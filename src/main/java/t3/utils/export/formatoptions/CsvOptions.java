package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.math3.util.Pair;

import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.export.ColumnType;

/**
 * The CSV settings of an import (how the text is split and how columns become fields) and of an
 * export (how documents are written). The export settings are saved with the export unit.
 */
public class CsvOptions {

    /**
     * What an empty cell, or a column missing from a short record, becomes in the document.
     */
    public enum EmptyFieldImportStrategy {
        /** An empty string field. */
        EMPTY_STRING,
        /** A null field. */
        NULL,
        /** No field at all. */
        EXCLUDE;

        /**
         * Adds the field of column i to the document as this strategy says.
         */
        public void addFieldToDocument(List fieldNames, Document2 document, int i) {
            Optional<Pair<FieldType, Object>> pair = makePair();
            pair.ifPresent(p -> document.add(new DocumentField((String) fieldNames.get(i), p.getFirst(), p.getSecond())));
        }

        /**
         * @return The type and value of an empty cell, or nothing when it is left out
         */
        public Optional<Pair<FieldType, Object>> makePair() {
            switch (this) {
                case EMPTY_STRING:
                    return Optional.of(new Pair<>(FieldType.STRING, ""));
                case NULL:
                    return Optional.of(new Pair<>(FieldType.NULL, null));
                default:
                    return Optional.empty();
            }
        }
    }

    // ---- import: reading the text

    public char delimiter = ',';
    public char quote = '"';
    public boolean escapeWithBackslash = false;
    public int linesToSkip = 0;
    /** The first line holds no names; names are generated as Field_0, Field_1, ... */
    public boolean generateFieldNames = false;
    /** Set while every line is read as one field, when the text can't be parsed as CSV. */
    public boolean singleColumn = false;
    public boolean trimLeading = false;
    public boolean trimTrailing = false;

    // ---- import: from columns to fields

    public List<String> fieldNames = new ArrayList<>();
    /** Per column, the type its values are imported as; null imports them as strings. */
    public ColumnType[] fieldTypes;
    /** Per column, the new field name; null keeps the column names. */
    public List renamedFields;
    /** Per column, true for columns left out by the user. */
    public boolean[] excludedFields;
    /** Per column, true for columns left out because they can't be imported. */
    public boolean[] skippedFields;
    /** Dotted names are kept as they are instead of becoming nested fields. */
    public boolean flatKeys = false;
    /** Dots in names become underscores. */
    public boolean replaceDots = false;
    public EmptyFieldImportStrategy emptyFieldStrategy = EmptyFieldImportStrategy.EMPTY_STRING;

    // ---- export

    /** "Custom" for the delimiter and quote above, else a predefined Commons CSV format. */
    public String presetName = "Custom";
    public boolean addHeaders = true;
    public boolean unixLineEnding = false;
    public boolean leaveNullFieldsEmpty = true;
    public boolean escapeControlChars = false;
    /** The dotted paths of the exported fields, in column order. */
    public List fieldPaths = new ArrayList<>();
    /** The fields chosen in the export editor's field tree; null until fields are chosen there. */
    public t3.utils.export.fieldtree.TreeEntry fieldSelection;

    /**
     * @return The dotted paths of the exported fields: the checked fields of the selection, else
     *         the field paths
     */
    public List<String> exportPaths() {
        List<String> paths = new ArrayList<>();
        if (fieldSelection != null) {
            for (Object entry : fieldSelection.getCheckedDescendants()) {
                paths.add(((t3.utils.export.fieldtree.TreeEntry) entry).getPath());
            }
            return paths;
        }
        for (Object path : fieldPaths) {
            paths.add(String.valueOf(path));
        }
        return paths;
    }

    /**
     * @return The export settings as a map
     */
    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("delimiter", String.valueOf(delimiter));
        map.put("quote", String.valueOf(quote));
        map.put("presetName", presetName);
        map.put("addHeaders", addHeaders);
        map.put("unixLineEnding", unixLineEnding);
        map.put("leaveNullFieldsEmpty", leaveNullFieldsEmpty);
        map.put("escapeControlChars", escapeControlChars);
        map.put("fieldPaths", exportPaths());
        return map;
    }

    /**
     * Missing entries keep their defaults; a null map gives the default options.
     */
    public static CsvOptions fromMap(Map map) {
        CsvOptions options = new CsvOptions();
        if (map == null) {
            return options;
        }
        if (map.get("delimiter") instanceof String && !((String) map.get("delimiter")).isEmpty()) {
            options.delimiter = ((String) map.get("delimiter")).charAt(0);
        }
        if (map.get("quote") instanceof String && !((String) map.get("quote")).isEmpty()) {
            options.quote = ((String) map.get("quote")).charAt(0);
        }
        if (map.get("presetName") != null) {
            options.presetName = (String) map.get("presetName");
        }
        options.addHeaders = (Boolean) map.getOrDefault("addHeaders", options.addHeaders);
        options.unixLineEnding = (Boolean) map.getOrDefault("unixLineEnding", options.unixLineEnding);
        options.leaveNullFieldsEmpty = (Boolean) map.getOrDefault("leaveNullFieldsEmpty", options.leaveNullFieldsEmpty);
        options.escapeControlChars = (Boolean) map.getOrDefault("escapeControlChars", options.escapeControlChars);
        if (map.get("fieldPaths") instanceof List) {
            options.fieldPaths = new ArrayList<>((List) map.get("fieldPaths"));
        }
        return options;
    }

    /**
     * Two options are equal when their saved (export) settings are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CsvOptions)) {
            return false;
        }
        CsvOptions that = (CsvOptions) o;
        return delimiter == that.delimiter && quote == that.quote && addHeaders == that.addHeaders
                && unixLineEnding == that.unixLineEnding && leaveNullFieldsEmpty == that.leaveNullFieldsEmpty
                && escapeControlChars == that.escapeControlChars && Objects.equals(presetName, that.presetName)
                && Objects.equals(exportPaths(), that.exportPaths());
    }

    @Override
    public int hashCode() {
        return Objects.hash(delimiter, quote, presetName, addHeaders, unixLineEnding, leaveNullFieldsEmpty, escapeControlChars, exportPaths());
    }
}
