package t3.utils.json.bson;

/**
 * Writes a whole document as a shell object with one field per line.
 */
class ShellDocumentWriter extends ObjectFieldWriter {

    ShellDocumentWriter(WriterRegistry c) {
        super(c);
    }
}
