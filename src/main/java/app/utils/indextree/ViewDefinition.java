package app.utils.indextree;

import org.bson.BsonDocument;
import org.bson.Document;

/**
 * What a view is made of, as listed by the server: its name and its options (viewOn, pipeline
 * and, when set, collation).
 */
public class ViewDefinition {

    private final String name;
    private final BsonDocument options;

    public ViewDefinition(final String name, final BsonDocument options) {
        this.name = name;
        // Null options give a command holding only "create".
        this.options = options == null ? new BsonDocument() : options;
    }

    /** The create command that makes this view again: {create: name, viewOn, pipeline, ...}. */
    public Document toCommand() {
        final Document command = new Document("create", name);
        // Options follow "create" in their own order. An option key named "create" would replace
        // the name.
        options.forEach(command::put);
        return command;
    }
}
