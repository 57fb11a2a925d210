package t3.utils.json.bson;

import app.utils.FormatMode;
import app.utils.document.ObjectField;

/**
 * Writes an object field as "name" : { ... } with one child per line. With the shell flag,
 * names that are plain identifiers are written without quotes.
 */
class ObjectFieldWriter extends BlockWriter {

    private final boolean useShellFormat;

    ObjectFieldWriter(WriterRegistry c) {
        this(c, false);
    }

    ObjectFieldWriter(WriterRegistry c, boolean useShellFormat) {
        this(c, useShellFormat, true);
    }

    ObjectFieldWriter(WriterRegistry c, boolean useShellFormat, boolean multiLine) {
        super(c, multiLine);
        this.useShellFormat = useShellFormat;
    }

    @Override
    public void write(Object instance, StringBuilder sb, FormatMode mode) {
        ObjectField field = (ObjectField) instance;
        FieldNames.writeName(field, sb, mode, useShellFormat);
        writeBlock("{", "}", field.getFields(), sb, FieldNames.childMode(mode));
    }

    @Override
    protected void writeItem(Object item, StringBuilder sb, FormatMode mode) {
        if (useShellFormat && item instanceof app.utils.document.DocumentField
                && !(item instanceof app.utils.document.DocumentNode)) {
            app.utils.document.DocumentField child = (app.utils.document.DocumentField) item;
            FieldNames.writeName(child, sb, mode, true);
            serializer.write(child.getValue(), sb, mode);
        } else {
            serializer.write(item, sb, mode);
        }
    }
}
