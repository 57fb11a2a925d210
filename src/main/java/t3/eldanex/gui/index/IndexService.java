/*
 * Runs index operations against a MongoDB collection through a Connection2 and mirrors their
 * effect in the navigator tree. Server-facing methods take the connection plus database and
 * collection names, check them, and call the driver or commands such as collStats, $indexStats and
 * collMod. Tree-facing methods take a CollectionTreeNode and all pass through applyToCollection,
 * which edits that node's index children and refreshes the viewer. For time-series collections a
 * change may also be applied to the companion "system.buckets.<name>" node, and some paths fire
 * TIMESERIES_INDEX_MODIFIED on IndexEventHub.
 */
package t3.eldanex.gui.index;

import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.indextree.CollectionTreeNode;
import app.utils.indextree.IndexSummary;
import app.utils.indextree.ItemNode;
import t3.eldanex.gui.index.util.IndexUtils;
import t3.eldanex.gui.index.model.IndexInfo;
import t3.eldanex.gui.index2.Index;
import t3.eldanex.gui.index.model.IndexOperation;
import t3.utils.codec.DocumentConverter;
import app.utils.document.Document2;
import t3.utils.jsoneditor.IsoDateUtils;
import t3.utils.time.TimeUtils;

public class IndexService {

    /**
     * The shared application window, used to reach the navigator tree and to look up collection
     * nodes.
     */
    private final AppWindow appWindow = AppWindow.getInstance();

    /**
     * Returns false without contacting the server when any argument is null. Otherwise it scans
     * the index list for an exact name match, treating an index document with no name as the empty
     * string.
     */
    public boolean hasIndex(Connection2 connection, String dbName, String collectionName, String indexName) {

        if (null != connection && null != dbName && null != collectionName && null != indexName) {
            MongoCollection<Document> mongoCollection = connection.getDatabase(dbName).getCollection(collectionName);
            for (Document doc : mongoCollection.listIndexes()) {
                String docIndexName = null != doc.get("name") ? (String) doc.get("name") : "";
                if (docIndexName.equals(indexName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds one Index row per server index in two passes. listIndexes supplies the definitions
     * and collStats the sizes; then the $indexStats aggregation adds access counts and a usage
     * verdict. Any exception is logged and the rows built so far are returned, so a failure can
     * give a partial or empty list. The raw List holds Index objects.
     */
    public List listIndexStats(Connection2 connection, String database, String collectionName) {
        List<Index> indexs = new ArrayList<>();
        try {

            MongoCollection<Document> coll = connection.getDatabase(database).getCollection(collectionName);
            Document results = null;

            // A scale of 1 asks collStats to report index sizes in bytes.
            Document collStatsCmd = new Document("collStats", collectionName).append("scale", 1.0);
            Document command = connection.getDatabase(database).runCommand(collStatsCmd);
            // If the reply has no indexSizes, results stays null and every row gets size 0.
            if (command.containsKey("indexSizes")) {
                results = (Document) command.get("indexSizes");
            }

            Iterator<Document> iterator = connection.getDatabase(database).getCollection(collectionName).listIndexes().iterator();
            Document doc;
            while (iterator.hasNext()) {
                doc = iterator.next();
                Index indexData = new Index();
                // The unique flag is put on the definition before conversion, so that populate
                // sees it.
                if (IndexUtils.isUniqueIndex(doc)) doc.put("unique", true);
                Document2 document2 = DocumentConverter.toStrictObject(doc);
                indexData.getIndexInfo().populate(document2);
                String name = indexData.getIndexInfo().getName();
                indexData.setName(name);
                // Size is looked up by index name. With indexSizes {_id_: 20480} the _id_ row gets
                // 20480.0; an index absent from indexSizes gets 0.0, and so does every index when
                // indexSizes is missing. The value is parsed from its string form, so integer and
                // double replies both work.
                indexData.setSize(null != results ? (null != results.get(name) ? Double.parseDouble(String.valueOf(results.get(name))) : 0.0) : 0.00);
                indexData.setFields(indexData.getIndexInfo().getFields());
                indexData.setType(indexData.getIndexInfo().getIndexType());
                // Key and direction stay "n/a" unless $indexStats reports this index with an
                // accesses field.
                indexData.setKey("n/a");
                indexData.setDirection("n/a");
                indexData.loadChildren();
                indexs.add(indexData);
            }


            // The name sort does not affect the result, because each stats entry is matched to its
            // row by name below.
            List<Bson> pipeline = new ArrayList<>();
            pipeline.add(new Document("$indexStats", new HashMap()));
            pipeline.add(new Document("$sort", new Document("name", 1)));

            AggregateIterable<Document> aggregation = coll.aggregate(pipeline);
            Iterator<Document> aggIt = aggregation.iterator();
            while (aggIt.hasNext()) {
                Document indexStats = aggIt.next();
                Object indexName = indexStats.get("name");

                // A stats entry with no matching row, or without accesses, leaves its row
                // unchanged.
                Optional<Index> o = indexs.stream().filter(it -> it.getName().equals(indexName)).findFirst();
                if (o.isPresent() && indexStats.containsKey("accesses")) {
                    Index indexData = o.get();
                    Document accesses = (Document) indexStats.get("accesses");
                    Document2 doc2 = DocumentConverter.toStrictObject(accesses);
                    // Key becomes the access count and start time, for example "42 since
                    // <formatted date>". IndexTreeComparator splits this text on " since " when
                    // sorting the access column.
                    indexData.setKey(doc2.getField("ops").getValue() + " since " + IsoDateUtils.format((Date) doc2.getField("since").getValue(), false));
                    long interval = TimeUtils.daysSince((Date) doc2.getField("since").getValue());
                    // The staleness test on the number of days since counting began sets the
                    // verdict: a stale index reads Warning with "Unused for N days", and any other
                    // index reads Green with Good.
                    indexData.setDescription(IndexUtils.isStale(interval) ? "Warning" : "Green");
                    indexData.setDirection(IndexUtils.isStale(interval) ? "Unused for " + interval + " days" : "Good");

                    // A hidden index shows "Hidden" in both fields, replacing the usage verdict.
                    if (indexData.getIndexInfo().isHidden()) {
                        indexData.setDirection("Hidden");
                        indexData.setDescription("Hidden");
                    }
                }
            }
        }
        catch (Exception e) {
            Logger.error("Error in getting indexes list ", e);
        }
        return indexs;
    }

    /**
     * Checks, in this order, the connection, database name, collection name and index name, and
     * throws IllegalStateException on the first one that is null or blank. Only then does it drop
     * the index by name; driver errors propagate to the caller.
     */
    public void dropIndex(Connection2 connection, String databaseName, String collectionName, String indexName) {
        if (connection == null) {
            throw new IllegalStateException("Currently not connected");
        }
        if (StringUtils.isBlank(databaseName)) {
            throw new IllegalStateException("Database name is empty or not valid");
        }
        if (StringUtils.isBlank(collectionName)) {
            throw new IllegalStateException("Collection name is empty or not valid");
        }
        if (StringUtils.isBlank(indexName)) {
            throw new IllegalStateException("Index name is empty or not valid");
        }
        MongoCollection<?> mongoCollection = connection.getDatabase(databaseName).getCollection(collectionName);
        mongoCollection.dropIndex(indexName);
    }


    /**
     * Hides or unhides one index with collMod, for example {collMod: "orders", index: {name:
     * "a_1", hidden: true}}. Arguments are checked in the same order as in dropIndex.
     */
    public void setIndexHidden(Connection2 connection, String databaseName, String collectionName, String indexName, boolean hide) {

        if (connection == null) {
            throw new IllegalStateException("Currently not connected");
        }
        if (StringUtils.isBlank(databaseName)) {
            throw new IllegalStateException("Database name is empty or not valid");
        }
        if (StringUtils.isBlank(collectionName)) {
            throw new IllegalStateException("Collection name is empty or not valid");
        }
        if (StringUtils.isBlank(indexName)) {
            throw new IllegalStateException("Index name is empty or not valid");
        }

        MongoDatabase database = connection.getDatabase(databaseName);

        Document index = new Document();
        index.append("name", indexName);
        index.append("hidden", hide);

        Document command = new Document();
        command.append("collMod", collectionName);
        command.append("index", index);

        Document result = database.runCommand(command);
        // A reply whose ok field is missing or not 1.0 becomes an IllegalArgumentException whose
        // message is the reply's JSON.
        if (isCommandFailed(result)) {
            throw new IllegalArgumentException(result.toJson());
        }
    }


    /**
     * A null node is ignored. For a time-series collection the bucket node "system.buckets.<name>"
     * is refreshed too, but only if it exists and supports indexes.
     */
    public void refreshCollectionView(CollectionTreeNode targetCollection) {
        if (null == targetCollection) return;

        appWindow.getNavigator().refreshItem(targetCollection);

        if (targetCollection.isTimeSeries()) {
            CollectionTreeNode buckets = targetCollection.getDatabaseItem().getBucketItem("system.buckets." + targetCollection.getName());
            if (null != buckets && buckets.supportsIndexes()) {
                appWindow.getNavigator().refreshItem(buckets);
            }
        }
    }

    /**
     * @param targetCollection
     * @param indexInfo
     * @param operation        (add, paste, drop, hide/unHide, drop and recreate)
     * @param indexName
     * @return true if collection model indexes has changed
     * @Note- applied for both timeseries & normal collections
     */
    public boolean applyIndexOperation(CollectionTreeNode targetCollection, IndexInfo indexInfo, IndexOperation operation, String indexName) {

        // getIndexType must be non-null, and targetCollection must be non-null because
        // isTimeSeries is called on it. Only the change on the given node decides the return
        // value; the result for the bucket node is ignored.
        IndexSummary indexSummary = new IndexSummary(indexInfo.getName(), indexInfo.isHidden(), indexInfo.getIndexType().equals("Clustered"));
        boolean changed = applyToCollection(targetCollection, indexSummary, operation, indexName);
        if (targetCollection.isTimeSeries()) {
            applyToCollection(targetCollection.getDatabaseItem().getBucketItem("system.buckets." + targetCollection.getName()), indexSummary, operation, indexName);
        }
        return changed;
    }

    /**
     * Removes the index node from the given node and from its counterpart. For a time-series
     * collection the counterpart is the bucket node; otherwise it is the collection named with the
     * "system.buckets." prefix removed, so "system.buckets.weather" looks up "weather". Only a
     * change on the counterpart fires TIMESERIES_INDEX_MODIFIED.
     */
    public void dropIndexOf(CollectionTreeNode targetCollection, IndexInfo indexInfo) {
        if (null == targetCollection) return;
        IndexSummary indexSummary = new IndexSummary(indexInfo.getName(), indexInfo.isHidden(), indexInfo.getIndexType().equals("Clustered"));
        String indexName = indexInfo.getName();
        applyToCollection(targetCollection, indexSummary, IndexOperation.DROP, indexName);
        CollectionTreeNode targetItem;
        boolean changed = false;
        if (targetCollection.isTimeSeries()) {
            targetItem = targetCollection.getDatabaseItem().getBucketItem("system.buckets." + targetCollection.getName());
            changed = applyToCollection(targetItem, indexSummary, IndexOperation.DROP, indexName);
        }
        else {
            targetItem = targetCollection.getDatabaseItem().findCollection(targetCollection.getName().replace("system.buckets.", ""));
            changed = applyToCollection(targetItem, indexSummary, IndexOperation.DROP, indexName);
        }

        if (changed) {
            IndexEventHub.getInstance().fire(IndexEvent.TIMESERIES_INDEX_MODIFIED);
        }
    }

    /**
     * Flips the hidden state of the index node only on the given node; the counterpart is
     * refreshed, not toggled. That counterpart is the bucket node for a time-series collection, or
     * the unprefixed collection for a "system.buckets." node, and both cases fire
     * TIMESERIES_INDEX_MODIFIED. Any other collection fires nothing.
     */
    public void toggleIndexHidden(CollectionTreeNode targetCollection, IndexInfo indexInfo) {

        if (null == targetCollection) return;
        IndexSummary indexSummary = new IndexSummary(indexInfo.getName(), indexInfo.isHidden(), indexInfo.getIndexType().equals("Clustered"));
        String indexName = indexInfo.getName();
        applyToCollection(targetCollection, indexSummary, IndexOperation.HIDE_UN_HIDE, indexName);
        if (targetCollection.isTimeSeries()) {
            CollectionTreeNode bucket = targetCollection.getDatabaseItem().getBucketItem("system.buckets." + targetCollection.getName());
            appWindow.getNavigator().refreshItem(bucket);
            IndexEventHub.getInstance().fire(IndexEvent.TIMESERIES_INDEX_MODIFIED);
        }
        else if (targetCollection.getName().startsWith("system.buckets.")) {
            CollectionTreeNode targetItem = targetCollection.getDatabaseItem().findCollection(targetCollection.getName().replace("system.buckets.", ""));
            appWindow.getNavigator().refreshItem(targetItem);
            IndexEventHub.getInstance().fire(IndexEvent.TIMESERIES_INDEX_MODIFIED);
        }
    }

    /**
     * Applies one operation to a node's index children and reports whether they changed. A null
     * node, or one that does not support indexes, returns false without a viewer refresh. DROP,
     * HIDE_UN_HIDE and DROP_AND_RECREATE act only when a child named indexName exists. ADD and
     * PASTE act only when no child has that name, and they also check the summary's own name, so a
     * name is not added twice. Any other combination changes nothing but still refreshes.
     */
    private boolean applyToCollection(CollectionTreeNode targetCollection, IndexSummary indexSummary, IndexOperation operation, String indexName) {
        boolean changed = false;
        if (null == targetCollection || !targetCollection.supportsIndexes()) {
            return changed;
        }
        if (targetCollection.hasItem(indexName)) {
            ItemNode targetIndexNode = targetCollection.getItem(indexName);
            if (IndexOperation.DROP.equals(operation)) {
                targetCollection.removeItem(targetIndexNode);
                changed = true;
            }
            else if (IndexOperation.HIDE_UN_HIDE.equals(operation)) {
                targetCollection.toggleItemHidden(targetIndexNode);
                changed = true;
            }
            else if (IndexOperation.DROP_AND_RECREATE.equals(operation)) {
                // Recreate replaces the node so it picks up the new IndexSummary's hidden and
                // clustered state.
                targetCollection.removeItem(targetIndexNode);
                new ItemNode(indexSummary, targetCollection.getItemList());
                changed = true;
            }
        }
        else {
            if (!targetCollection.hasItem(indexSummary.getName()) && (IndexOperation.ADD.equals(operation) || IndexOperation.PASTE.equals(operation))) {
                new ItemNode(indexSummary, targetCollection.getItemList());
                changed = true;
            }
        }
        // Refreshes the labels of the node's subtree and then the node's own row, even when
        // nothing changed.
        appWindow.getNavigator().getTreeViewer().refresh(targetCollection, true);
        appWindow.getNavigator().getTreeViewer().update(targetCollection, null);
        return changed;
    }

    /**
     * Checks the connection, database and collection as dropIndex does, with no index name.
     * Returns a raw list of index names in the order the server gives them, with null for an index
     * document that has no name.
     */
    public List listIndexNames(Connection2 connection, String databaseName, String collectionName) {
        if (connection == null) {
            throw new IllegalStateException("Currently not connected");
        }
        if (StringUtils.isBlank(databaseName)) {
            throw new IllegalStateException("Database name is empty or not valid");
        }
        if (StringUtils.isBlank(collectionName)) {
            throw new IllegalStateException("Collection name is empty or not valid");
        }
        MongoCollection<Document> collection = connection.getDatabase(databaseName).getCollection(collectionName);
        List indexes = new ArrayList<>();
        for (Document doc : collection.listIndexes()) {
            indexes.add((String) doc.get("name"));
        }
        return indexes;
    }

    /**
     * Answered from the navigator's collection node rather than from the server; returns false
     * when no node matches. Arguments are checked first, as in dropIndex.
     */
    public boolean isTimeSeries(Connection2 connection, String databaseName, String collectionName) {

        if (connection == null) {
            throw new IllegalStateException("Currently not connected");
        }
        if (StringUtils.isBlank(databaseName)) {
            throw new IllegalStateException("Database name is empty or not valid");
        }
        if (StringUtils.isBlank(collectionName)) {
            throw new IllegalStateException("Collection name is empty or not valid");
        }
        CollectionTreeNode item = appWindow.getMongoDbApp().findCollection(connection, databaseName, collectionName);
        if (null != item) {
            return item.isTimeSeries();
        }
        return false;
    }


    /**
     * Success requires ok to be present and read as a Double equal to 1.0: {ok: 1.0} passes, while
     * {ok: 0.0} or a reply without ok fails.
     */
    private static boolean isCommandFailed(Document result) {
        return !(result.containsKey("ok") && result.getDouble("ok") == 1.0);
    }
}
