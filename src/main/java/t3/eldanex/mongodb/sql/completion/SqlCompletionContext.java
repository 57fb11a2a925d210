package t3.eldanex.mongodb.sql.completion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.utils.sql.mongo.session.SessionOptions;
import t3.utils.sql.mongo.session.SqlSessionManager;

/**
 * What SQL completion can propose where the editor's statements run: the SQL keywords, the
 * collections of the session's database, and the fields of its current collection, read from a
 * sample of its documents (nested fields in dotted form). The fields of a collection are read
 * once and kept.
 */
public class SqlCompletionContext {

    /** The keywords of the SQL that the tab runs, in the order they are usually written. */
    static final List<String> KEYWORDS = List.of("SELECT", "FROM", "WHERE", "AND", "OR", "NOT", "IN",
            "LIKE", "IS", "NULL", "BETWEEN", "ORDER BY", "GROUP BY", "HAVING", "LIMIT", "OFFSET", "AS",
            "ASC", "DESC", "DISTINCT", "COUNT", "SUM", "AVG", "MIN", "MAX", "JOIN", "ON", "TRUE", "FALSE");

    /** How many documents are read to find the fields of a collection. */
    private static final int SAMPLE_SIZE = 20;

    private final SqlSessionManager sessionManager;
    /**
     * Keyed by "database.collection" and never cleared, so fields added to a collection later are
     * not proposed. A failed read stores its partial or empty list too, so that collection is not
     * read again.
     */
    private final Map<String, List<String>> fieldsByNamespace = new HashMap<>();

    public SqlCompletionContext(SqlSessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public SqlSessionManager getSessionManager() {
        return sessionManager;
    }

    public List<String> getKeywords() {
        return KEYWORDS;
    }

    /**
     * The collections (views too) of the session's database; empty without a connection or
     * database, or when they can't be read.
     */
    public List<String> getCollectionNames() {
        SessionOptions options = sessionManager.getOptions();
        if (options == null || options.getConnection() == null || StringUtils.isBlank(options.getDatabaseName())) {
            return Collections.emptyList();
        }
        try {
            return options.getConnection().getCollectionNames(options.getDatabaseName(), false, true);
        } catch (RuntimeException e) {
            Logger.debug("No collection names for completion: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * The fields of the session's current collection; empty when there is none or it can't be
     * read.
     */
    public List<String> getFieldNames() {
        SessionOptions options = sessionManager.getOptions();
        if (options == null || options.getConnection() == null || StringUtils.isBlank(options.getDatabaseName())
                || StringUtils.isBlank(options.getCollectionName())) {
            return Collections.emptyList();
        }
        String namespace = options.getDatabaseName() + "." + options.getCollectionName();
        // The key is built from the same options that readFieldNames reads, so a cached list
        // always belongs to the current namespace.
        return fieldsByNamespace.computeIfAbsent(namespace, ns -> readFieldNames(options));
    }

    private List<String> readFieldNames(SessionOptions options) {
        Set<String> names = new LinkedHashSet<>();
        try {
            Connection2 connection = options.getConnection();
            for (Document document : connection.getDatabase(options.getDatabaseName())
                    .getCollection(options.getCollectionName()).find().limit(SAMPLE_SIZE)) {
                addFieldNames("", document, names);
            }
        } catch (RuntimeException e) {
            // Names found before the failure are kept and returned rather than discarded.
            Logger.debug("No field names for completion: {}", e.getMessage());
        }
        return new ArrayList<>(names);
    }

    /**
     * The prefix carries the path down, so {a: {b: 1}} adds "a" and "a.b". Array values are not
     * walked.
     */
    private static void addFieldNames(String prefix, Document document, Set<String> names) {
        for (Map.Entry<String, Object> entry : document.entrySet()) {
            String name = prefix + entry.getKey();
            names.add(name);
            if (entry.getValue() instanceof Document) {
                addFieldNames(name + ".", (Document) entry.getValue(), names);
            }
        }
    }
}
