package t3.export.dialog.listeners;

import org.bson.Document;

/**
 * The two documents read for one compared id, either of which may be missing.
 */
public class ComparedDocument {

    private final Document sourceDocument;
    private final Document targetDocument;

    public ComparedDocument(Document sourceDocument, Document targetDocument) {
        this.sourceDocument = sourceDocument;
        this.targetDocument = targetDocument;
    }

    public Document getSourceDocument() {
        return sourceDocument;
    }

    public Document getTargetDocument() {
        return targetDocument;
    }

    /**
     * With at least one document present exactly one of these three holds. With both missing all
     * three are false.
     */
    public boolean isMatched() {
        return sourceDocument != null && targetDocument != null;
    }

    public boolean isSourceOnly() {
        return sourceDocument != null && targetDocument == null;
    }

    public boolean isTargetOnly() {
        return sourceDocument == null && targetDocument != null;
    }

    /**
     * The _id of the source document, null when it is missing.
     */
    public Object getSourceKey() {
        // Null too when the source document has no _id, so null does not prove the document is
        // missing.
        return sourceDocument == null ? null : sourceDocument.get("_id");
    }

    public Object getTargetKey() {
        return targetDocument == null ? null : targetDocument.get("_id");
    }
}
