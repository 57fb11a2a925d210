package t3.utils.export.node;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;

import app.utils.connman.Connection2;

/**
 * Source node for a whole server: every collection of every shown database.
 */
public class ServerSource extends ConnectionSource {

    public ServerSource(UUID connectionId) {
        super(connectionId);
    }

    @Override
    public boolean isExpandable() {
        return true;
    }

    @Override
    public String getDescription() {
        return "All collections of all databases on the connection";
    }

    @Override
    public ExportSourceType getNodeType() {
        return ExportSourceType.SERVER;
    }

    /**
     * @return One pair per collection (views and system collections left out): its
     *         "database.collection" name and its documents
     */
    @Override
    public List fetchPairs(ExportRequestFactory request) throws Exception {
        List<Pair> pairs = new ArrayList<>();
        // The connection comes from the request's provider, not from this node's id.
        Connection2 connection = request.getConnectionProvider().getConnection();
        // Every database the connection names; collections are listed per database with views and
        // system collections left out.
        for (String database : connection.getDatabaseNames()) {
            for (String collection : connection.getCollectionNames(database, false, false)) {
                // Keyed "database.collection", so a collection name found in two databases stays
                // two entries.
                pairs.add(new Pair<>(database + "." + collection, request.createQuery(database, collection)));
            }
        }
        return pairs;
    }
}
