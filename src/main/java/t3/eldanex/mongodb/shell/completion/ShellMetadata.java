package t3.eldanex.mongodb.shell.completion;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.HelpEntry;
import app.utils.connman.Connection2;

/**
 * Lists the databases and collections of a shell's connection, as entries that content assist and
 * the visual query builder offer.
 */
public class ShellMetadata {

    /**
     * Read again on every call, so each listing uses whatever connection the supplier gives at
     * that moment. A null connection means nothing can be listed.
     */
    private final Supplier<Connection2> connection;

    public ShellMetadata(Supplier<Connection2> connection) {
        this.connection = connection;
    }

    /**
     * The collections of the database, or null when they cannot be read.
     */
    public List<HelpEntry> listCollections(String database) {
        Connection2 conn = connection.get();
        if (conn == null || database == null) {
            return null;
        }
        try {
            List<HelpEntry> result = new ArrayList<>();
            for (String name : conn.getDatabase(database).listCollectionNames()) {
                result.add(new HelpEntry(name, "collection"));
            }
            // Collections are sorted with case ignored. Databases below keep the order the
            // connection returns them in.
            result.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            return result;
        } catch (RuntimeException e) {
            Logger.warn(e, "Cannot list the collections of " + database);
            return null;
        }
    }

    /**
     * The databases of the connection, or null when they cannot be read.
     */
    public List<HelpEntry> listDatabases() {
        Connection2 conn = connection.get();
        if (conn == null) {
            return null;
        }
        try {
            List<HelpEntry> result = new ArrayList<>();
            for (String name : conn.getDatabaseNames()) {
                result.add(new HelpEntry(name, "database"));
            }
            return result;
        } catch (RuntimeException e) {
            Logger.warn(e, "Cannot list the databases");
            return null;
        }
    }

    /**
     * The field names of the collection's first 100 documents, nested ones dotted, in the order
     * found; null when they cannot be read.
     */
    public List<String> listFields(String database, String collection) {
        return listFields(database, collection, List.of());
    }

    /**
     * The field names of the first 100 documents that the pipeline puts out of the collection,
     * nested ones dotted, in the order found; null when they cannot be read.
     */
    public List<String> listFields(String database, String collection, List<Document> pipeline) {
        Connection2 conn = connection.get();
        if (conn == null || database == null || collection == null) {
            return null;
        }
        try {
            Set<String> fields = new LinkedHashSet<>();
            // The pipeline is copied because the one-argument overload passes List.of(), which
            // cannot be added to.
            List<Document> sample = new ArrayList<>(pipeline);
            // The limit goes last, so it caps what the pipeline puts out, not what it reads. A
            // $match that keeps few documents can still yield up to 100.
            sample.add(new Document("$limit", 100));
            for (Document doc : conn.getDatabase(database).getCollection(collection).aggregate(sample)) {
                addFields(doc, "", fields);
            }
            return new ArrayList<>(fields);
        } catch (RuntimeException e) {
            Logger.warn(e, "Cannot read the fields of " + database + "." + collection);
            return null;
        }
    }

    /**
     * Each key is added before its sub-document is walked, so {a: {b: 1}} gives "a" then "a.b".
     * Arrays are not walked, because only Document values recurse. The set keeps a name seen in
     * several documents once, at its first place.
     */
    private static void addFields(Document doc, String path, Set<String> fields) {
        for (Map.Entry<String, Object> entry : doc.entrySet()) {
            fields.add(path + entry.getKey());
            if (entry.getValue() instanceof Document) {
                addFields((Document) entry.getValue(), path + entry.getKey() + ".", fields);
            }
        }
    }
}
