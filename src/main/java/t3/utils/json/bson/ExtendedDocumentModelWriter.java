package t3.utils.json.bson;

/**
 * Writes a document model in extended JSON: its field tree through the extended writers.
 */
class ExtendedDocumentModelWriter extends DocumentModelWriter {

    ExtendedDocumentModelWriter(WriterRegistry c) {
        super(c);
    }
}
