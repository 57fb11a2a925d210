package t3.utils.mongo.context.api;

import java.util.List;

import app.utils.HelpEntry;

/**
 * What a script editor's content assist offers besides the server's metadata: the database that
 * {@code db} stands for, and the names that may be written anywhere in the script.
 */
public interface CompletionSource {

    /**
     * The database of the script's {@code db}, or null while there is none.
     */
    String getDatabaseName();

    /**
     * Names offered at the start of an expression, such as shell helpers.
     */
    List<HelpEntry> getEntries();
}
