package t3.utils.codec.command;

import org.bson.Document;

/**
 * A database command read from a document such as { "find" : "orders", "$db" : "shop", ... }:
 * its database, its collection and the command document itself.
 */
public abstract class QueryCommand {

    private final String databaseName;
    private final String collectionName;
    private final Document commandObject;

    protected QueryCommand(String databaseName, String collectionName, Document commandObject) {
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.commandObject = commandObject;
    }

    /**
     * The find or aggregate command the document holds (the database from "$db", else the given
     * default); null for any other command.
     */
    public static QueryCommand parse(Document command, String defaultDatabase) {
        // Null and empty documents are no command.
        if (command == null || command.isEmpty()) {
            return null;
        }
        // A "$db" that is not a string is ignored, and the default is used.
        String database = command.get("$db") instanceof String ? command.getString("$db") : defaultDatabase;
        // "find" is checked first, so a document with both fields as strings reads as a find.
        if (command.get("find") instanceof String) {
            return new FindCommandInfo(database, command);
        } else if (command.get("aggregate") instanceof String) {
            return new AggregateCommandInfo(database, command);
        }
        return null;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public Document getCommandObject() {
        return commandObject;
    }

    @Override
    public String toString() {
        // The command document is never null here when this was built by parse.
        return getClass().getSimpleName() + "{" + databaseName + "." + collectionName + " " + commandObject.toJson() + "}";
    }
}
