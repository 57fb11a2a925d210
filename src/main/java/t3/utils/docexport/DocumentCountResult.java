package t3.utils.docexport;

/**
 * The outcome of a JSON validation: the number of documents found.
 */
class DocumentCountResult implements ValidationResult {

    int result;

    @Override
    public int getDocumentCount() {
        return result;
    }
}
