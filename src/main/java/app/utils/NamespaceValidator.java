package app.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.mongodb.MongoException;

import app.utils.connman.Connection2;

/**
 * Checks database and collection names against MongoDB's naming rules, and that a collection
 * exists.
 */
public final class NamespaceValidator {

    /**
     * Each of these characters, including the space and the double quote, gets its own warning.
     */
    private static final String DATABASE_FORBIDDEN = "/\\. \"$*<>:|?";
    private static final int MAX_DATABASE_NAME_BYTES = 64;

    private NamespaceValidator() {
    }

    /**
     * What is wrong with the database name; empty when nothing is.
     */
    public static List<String> validateDatabaseName(String name) {
        List<String> problems = new ArrayList<>();
        // Returns at once, so an empty name gets only this one warning.
        if (name == null || name.isEmpty()) {
            problems.add("The database name is empty.");
            return problems;
        }
        // A name can collect several warnings, one for each forbidden character it contains.
        for (char c : DATABASE_FORBIDDEN.toCharArray()) {
            if (name.indexOf(c) >= 0) {
                problems.add("The database name must not contain '" + c + "'.");
            }
        }
        if (name.indexOf('\0') >= 0) {
            problems.add("The database name must not contain the null character.");
        }
        // The limit is in UTF-8 bytes, not characters: 63 bytes pass, while 32 two-byte characters
        // (64 bytes) fail.
        if (name.getBytes(java.nio.charset.StandardCharsets.UTF_8).length >= MAX_DATABASE_NAME_BYTES) {
            problems.add("The database name must be shorter than " + MAX_DATABASE_NAME_BYTES + " bytes.");
        }
        return problems;
    }

    /**
     * What is wrong with the collection name; empty when nothing is.
     */
    public static List<String> validateCollectionName(String name) {
        List<String> problems = new ArrayList<>();
        if (name == null || name.isEmpty()) {
            problems.add("The collection name is empty.");
            return problems;
        }
        if (name.contains("$")) {
            problems.add("The collection name must not contain '$'.");
        }
        if (name.indexOf('\0') >= 0) {
            problems.add("The collection name must not contain the null character.");
        }
        // The server reserves collection names that start with "system.".
        if (name.startsWith("system.")) {
            problems.add("The collection name must not start with 'system.'.");
        }
        return problems;
    }

    /**
     * A message when the collection does not exist in the database on the connection's server.
     */
    public static Optional<String> validateCollection(Connection2 connection, String database, String collection) {
        try {
            // Asks the server for the names; the match is exact and case-sensitive.
            for (String name : connection.getClient().getDatabase(database).listCollectionNames()) {
                if (name.equals(collection)) {
                    return Optional.empty();
                }
            }
            return Optional.of("The collection '" + database + "." + collection + "' does not exist.");
        } catch (MongoException | IllegalArgumentException e) {
            return Optional.of("The collection '" + database + "." + collection + "' cannot be read: " + e.getMessage());
        }
    }
}
