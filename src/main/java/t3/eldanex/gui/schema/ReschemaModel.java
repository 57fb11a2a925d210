package t3.eldanex.gui.schema;

import java.util.List;

import org.bson.conversions.Bson;

import java.util.UUID;

import org.bson.Document;

/**
 * A reschema source that is a collection merged with another one through a pipeline stage (the
 * stage document, e.g. a $lookup).
 */
public class ReschemaModel extends ReschemaSource {
    private Document document;

    public ReschemaModel(UUID connectionId, String databaseName, String collectionName, Document document) {
        super(connectionId, databaseName, collectionName);
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    @Override
    protected List<Bson> stages() {
        // The lookup dialogs give the $lookup's fields (from, localField, foreignField, as).
        boolean isStage = document.keySet().stream().anyMatch(k -> k.startsWith("$"));
        return List.of(isStage ? document : new Document("$lookup", document));
    }

    @Override
    public String describe() {
        return getPath() + " merged by " + document.toJson();
    }
}
