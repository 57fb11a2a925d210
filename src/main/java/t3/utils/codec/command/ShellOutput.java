package t3.utils.codec.command;

import org.bson.Document;

/**
 * What the shell printed for a command: the text, and the query the shell handed back to be run
 * by the application (a find or aggregate command document), if any.
 */
public class ShellOutput {

    private final String text;
    private final Document redirectQuery;
    private final String databaseName;

    /**
     * @param text the printed text
     * @param redirectQuery the command document to run instead, or null
     * @param databaseName the database the shell was using, for commands without "$db"
     */
    public ShellOutput(String text, Document redirectQuery, String databaseName) {
        this.text = text;
        this.redirectQuery = redirectQuery;
        this.databaseName = databaseName;
    }

    public String getText() {
        return text;
    }

    public Document getRedirectQuery() {
        return redirectQuery;
    }

    /** The redirect query read as a find or aggregate command; null when it is neither. */
    public QueryCommand getQueryCommand() {
        // The query is parsed on every call, and a null redirect query gives null. A "$db" in the
        // query wins over the shell's database.
        return QueryCommand.parse(redirectQuery, databaseName);
    }
}
