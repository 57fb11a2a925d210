package t3.utils.json.bson;

import app.utils.FormatMode;
import app.utils.document.ArrayField;

/**
 * Writes an array field as "name" : [ ... ] with one element value per line.
 */
class ArrayFieldWriter extends BlockWriter {

    ArrayFieldWriter(WriterRegistry c) {
        this(c, true);
    }

    ArrayFieldWriter(WriterRegistry c, boolean multiLine) {
        super(c, multiLine);
    }

    @Override
    public void write(Object instance, StringBuilder sb, FormatMode mode) {
        ArrayField field = (ArrayField) instance;
        FieldNames.writeName(field, sb, mode, false);
        writeBlock("[", "]", field.getItems(), sb, FieldNames.childMode(mode));
    }

    @Override
    protected void writeItem(Object item, StringBuilder sb, FormatMode mode) {
        serializer.write(item, sb, mode);
    }
}
