package t3.utils.json.bson;

/**
 * Writes a document model in extended JSON: its field tree through the extended writers.
 */
class PageReporter extends DocumentModelWriter {

    PageReporter(ValueSerializer2 c) {
        super(c);
    }
}
