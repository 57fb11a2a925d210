package app.utils;

import java.util.List;

import org.apache.commons.math3.util.Pair;

import app.utils.document.DocumentField;

/**
 * One hit of a value search: the matching field node, its database and collection, and the
 * start/end (exclusive) offsets of the matches in the row's key and value text.
 */
public class ResultRow {

    private final DocumentField node;

    private final String databaseName;

    private final String collectionName;

    /**
     * Each pair is a start and an exclusive end into the key text. "am" found in "name" gives (1,
     * 3).
     */
    private final List<Pair<Integer, Integer>> keyMatches;

    /**
     * These pairs hold start and exclusive end offsets into the value text.
     */
    private final List<Pair<Integer, Integer>> valueMatches;

    public ResultRow(DocumentField node, String databaseName, String collectionName,
            List<Pair<Integer, Integer>> keyMatches, List<Pair<Integer, Integer>> valueMatches) {
        this.node = node;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        // The lists are stored as given, not copied, so the caller's later changes show through
        // the getters.
        this.keyMatches = keyMatches;
        this.valueMatches = valueMatches;
    }

    public DocumentField getNode() {
        return node;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public List<Pair<Integer, Integer>> getKeyMatches() {
        return keyMatches;
    }

    public List<Pair<Integer, Integer>> getValueMatches() {
        return valueMatches;
    }
}
