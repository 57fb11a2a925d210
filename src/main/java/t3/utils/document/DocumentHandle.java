package t3.utils.document;

import org.bson.types.ObjectId;

import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;

/**
 * A document to open in a documents view, such as a new one that is to be filled in and inserted.
 */
public final class DocumentHandle {

    private final Document2 document;

    /**
     * Private, so handles come only from createEmpty.
     */
    private DocumentHandle(Document2 document) {
        this.document = document;
    }

    /**
     * A new document that holds only a fresh ObjectId as its _id.
     */
    public static DocumentHandle createEmpty() {
        Document2 document = new Document2();
        // Each call makes a new ObjectId, so each handle gets its own _id.
        document.addField(new DocumentField(document, "_id", FieldType.OBJECT_ID, new ObjectId()));
        return new DocumentHandle(document);
    }

    public Document2 getDocument() {
        return document;
    }
}
