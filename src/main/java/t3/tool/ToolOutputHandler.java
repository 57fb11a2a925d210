package t3.tool;

import app.utils.docsview.LogLevel;

/**
 * Receives what the output of an import tool tells, line by line: messages about one collection
 * or the whole run, a collection's progress and its final counts, and errors.
 */
public interface ToolOutputHandler {

    /**
     * Message about one collection of one database, with its log level.
     */
    void onCollectionMessage(String dbName, String collName, String s, LogLevel level);

    void onGlobalMessage(String s, LogLevel level);

    /**
     * Progress of one collection as a count out of a total.
     */
    void onProgress(String dbName, String collName, long progress, long total);

    void onError(String s);

    /**
     * The imported and failed counts arrive as text, the way the tool's output states them.
     */
    void onCollectionCompleted(String dbName, String collection, String text, String imported, String failed);

    void onMessage(String s, LogLevel level);
}
