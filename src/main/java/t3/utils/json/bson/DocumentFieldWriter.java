package t3.utils.json.bson;

import app.utils.FormatMode;
import app.utils.document.DocumentField;

/**
 * Writes a leaf field as "name" : value (see FieldNames for the name part).
 */
class DocumentFieldWriter extends ContainerWriter {

    DocumentFieldWriter(WriterRegistry c) {
        super(c);
    }

    @Override
    public void write(Object instance, StringBuilder sb, FormatMode mode) {
        DocumentField field = (DocumentField) instance;
        FieldNames.writeName(field, sb, mode, false);
        serializer.write(field.getValue(), sb, mode);
    }
}
