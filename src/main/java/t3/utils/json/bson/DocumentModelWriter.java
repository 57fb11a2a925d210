package t3.utils.json.bson;

import app.utils.FormatMode;
import app.utils.document.DocumentModel;

/**
 * Writes a document model as the field tree it holds.
 */
class DocumentModelWriter extends ContainerWriter {

    DocumentModelWriter(WriterRegistry c) {
        super(c);
    }

    @Override
    public void write(Object instance, StringBuilder sb, FormatMode mode) {
        serializer.write(((DocumentModel) instance).getRoot(), sb, mode);
    }
}
