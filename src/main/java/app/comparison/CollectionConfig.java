/*
 * Holds the database, collection, filter query and projection that identify one side of a
 * comparison, together with the id of the connection it reads from. toMap turns an instance into a
 * LinkedHashMap, and fromCurrentMap rebuilds it from that map; copy chains the two. fromMap reads
 * an older map shape that carries no connection id and takes the id as an argument instead. The
 * connection's display name is resolved once, in the constructor, through the ConnectionManager2
 * singleton. registerConverters gives the fields short XStream aliases.
 */
package app.comparison;

import com.google.common.collect.Sets;
import com.thoughtworks.xstream.XStream;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import org.pmw.tinylog.Logger;

import t3.utils.store.SettingsMapChecks;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.Connection3;

public class CollectionConfig {
    // Fields jn, jo, jp, et, eu, js and jt are looked up by name in registerConverters.

    // Default filter query
    public static final String jn = "{}";
    // Default projection fields
    public static final String jo = "{}";

    // Format version written by toMap
    private static final String jp = "6";

    private final UUID connectionId;

    /**
     * Resolved from ConnectionManager2 in the constructor and never updated afterwards, so a later
     * rename of the connection does not show up in this instance.
     */
    private final String connectionName;

    private final String et; // database name
    private final String eu; // collection name
    private String js;       // filter query
    private String jt;       // projection fields

    public CollectionConfig(UUID connectionId, String databaseName, String collectionName,
                        String filterQuery, String projectionFields) {
        this.connectionId = connectionId;
        this.et = databaseName;
        this.eu = collectionName;
        this.js = filterQuery;
        this.jt = projectionFields;

        // The lookup runs on every construction, including each copy and each load from a map, so
        // a connection missing from the manager yields the placeholder name below.
        Connection3 conn = ConnectionManager2.getInstance().get(connectionId);

        if (conn != null) {
            connectionName = conn.getName();
        }
        else {
            connectionName = "Connection not found";
        }

    }

    public CollectionConfig copy() {
        // Round-trips through the current map format, so the copy re-resolves its connection name
        // from ConnectionManager2 instead of taking it from this instance.
        return fromCurrentMap(toMap());
    }

    public static CollectionConfig fromCurrentMap(Map map) throws IllegalStateException {
        // VERSION must be present, but its value is not checked here; filterQuery and
        // projectionFields are optional.
        Set<String> keysNotFound = SettingsMapChecks.missingKeys(Sets.newHashSet("VERSION",
                        "connectionId",
                        "databaseName",
                        "collectionName"),
                map);

        if (!keysNotFound.isEmpty())
            throw new IllegalStateException("Collection config has missing fields: " + keysNotFound);

        // These casts throw ClassCastException when a stored value has another type, for example a
        // connection id saved as a String.
        UUID connectionId = (UUID)(map.get("connectionId"));
        String databaseName = (String)(map.get("databaseName"));
        String collectionName = (String)(map.get("collectionName"));
        // containsKey, not a null check, decides the default: a key present with a null value
        // yields a null filter rather than jn.
        String filterQuery = map.containsKey("filterQuery") ? (String)(map.get("filterQuery")) : jn;
        String projectionFields = map.containsKey("projectionFields") ? (String)(map.get("projectionFields")) : jo;

        return new CollectionConfig(connectionId, databaseName, collectionName, filterQuery, projectionFields);
    }

    /**
     * The connection id comes from the argument, not the map, so the caller chooses which
     * connection the restored config points to.
     */
    public static CollectionConfig fromMap(Map map, @Nullable UUID connectionId) throws IllegalStateException {
        Set<String> keysNotFound = SettingsMapChecks.missingKeys(Sets.newHashSet("VERSION",
                        "databaseName",
                        "collectionName"),
                map);

        if (!keysNotFound.isEmpty())
            throw new IllegalStateException("Collection config has missing fields: " + keysNotFound);

        Object version = map.get("VERSION");

        String databaseName = (String) (map.get("databaseName"));
        String collectionName = (String) (map.get("collectionName"));
        String filterQuery = map.containsKey("filterQuery") ? (String) (map.get("filterQuery")) : jn;
        String projectionFields = map.containsKey("projectionFields") ? (String) (map.get("projectionFields")) : jo;

        // Only a VERSION equal to the String "5.0.0" is accepted; any other value or type throws.
        if (version.equals("5.0.0")) {
            return new CollectionConfig(connectionId, databaseName, collectionName, filterQuery, projectionFields);
        }
        else {
            throw new IllegalStateException("Unsupported configuration format: " + version);
        }
    }

    /**
     * Keys go in a fixed order via LinkedHashMap, and fromCurrentMap reads the same keys back; the
     * connection name is not written because it is re-resolved on load.
     */
    public Map toMap() {
        Map map = new LinkedHashMap();
        
        map.put("VERSION", jp);
        map.put("connectionId", connectionId);
        map.put("databaseName", et);
        map.put("collectionName", eu);
        map.put("filterQuery", js);
        map.put("projectionFields", jt);

        return map;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public String getDatabaseName() {
        return et;
    }

    public String getCollectionName() {
        return eu;
    }

    public String getFilterQuery() {
        return js;
    }

    public void setFilterQuery(String filterQuery) {
        this.js = filterQuery;
    }

    public String getProjectionFields() {
        return jt;
    }

    public void setProjectionFields(String projectionFields) {
        // A null projection is replaced by jo, while setFilterQuery stores null as given.
        if (projectionFields == null) {
            projectionFields = jo;
        }
        this.jt = projectionFields;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CollectionConfig that = (CollectionConfig) o;

        // The projection and connection name are not compared, and hashCode leaves them out as
        // well.
        if (!Objects.equals(connectionId, that.connectionId))
            return false;
        if (!Objects.equals(eu, that.eu)) return false;
        if (!Objects.equals(et, that.et)) return false;
        if (!Objects.equals(js, that.js)) return false;
        return true;


    }

    @Override
    public int hashCode() {
        // Uses the same four fields that equals compares, so equal configs get equal hash codes.
        return Objects.hash(connectionId, et, eu, js);
    }

    @Override
    public String toString() {
        return "CollectionConfigData{" +
                ", connectionName='" + connectionName + '\'' +
                ", databaseName='" + et + '\'' +
                ", collectionName='" + eu + '\'' +
                ", filterQuery='" + js + '\'' +
                '}';
    }

    /**
     * Registers short XStream aliases for the fields of this class.
     */
    public static void registerConverters(XStream xstream) {
        try {
        // getDeclaredField throws NoSuchFieldException if a field is renamed; the catch below logs
        // it, and the aliases after the failing line are not registered.
        xstream.aliasField("dF", CollectionConfig.class, CollectionConfig.class.getDeclaredField("jn").getName());
        xstream.aliasField("dG", CollectionConfig.class, CollectionConfig.class.getDeclaredField("jo").getName());
        xstream.aliasField("dH", CollectionConfig.class, CollectionConfig.class.getDeclaredField("jp").getName());
        xstream.aliasField("dI", CollectionConfig.class, CollectionConfig.class.getDeclaredField("et").getName());
        xstream.aliasField("dJ", CollectionConfig.class, CollectionConfig.class.getDeclaredField("eu").getName());
        xstream.aliasField("dK", CollectionConfig.class, CollectionConfig.class.getDeclaredField("js").getName());
        xstream.aliasField("dL", CollectionConfig.class, CollectionConfig.class.getDeclaredField("jt").getName());
        } catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }
    }
}
