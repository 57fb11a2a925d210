package t3.utils.sqlmongo;

import org.bson.Document;

/**
 * A JSON document written in the SQL text, e.g. WHERE {"qty": {"$gt": 5}}; it can stand for a
 * whole WHERE clause.
 */
public class JsonObjectLiteral extends Literal {

    /**
     * Built through Literal.of for Document values.
     */
    protected JsonObjectLiteral(Document document) {
        super(document);
    }

    public Document getDocument() {
        return (Document) getValue();
    }

    @Override
    public String toString() {
        return getDocument().toJson() + " (DOCUMENT)";
    }
}
