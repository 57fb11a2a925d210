package t3.utils.export.node;

import t3.utils.mongoquery.AggregateQuery;
import t3.utils.pylo.export.PageRequestExport;
import t3.utils.pylo.export.QueryResultSet;

/**
 * An aggregation of a view; the export runs its pipeline again on the view's connection.
 */
public class AggregateQuerySource extends ViewBoundSource {

    private final AggregateQuery query;

    public AggregateQuerySource(AggregateQuery query) {
        super(ExportSourceType.AGGREGATE_QUERY, "Aggregation on " + query.getCollectionName(),
                query.getConnection() == null ? null : query.getConnection().getId(), query.getDatabaseName(),
                query.getCollectionName());
        this.query = query;
    }

    /**
     * The pipeline with its options on a collection of a connection (by its id), run on the
     * connection that is open with that id.
     */
    public AggregateQuerySource(java.util.UUID connectionId, String databaseName, String collectionName,
            java.util.List pipeline, com.mongodb.AggregationOptions options) {
        super(ExportSourceType.AGGREGATE_QUERY, "Aggregation on " + collectionName, connectionId, databaseName,
                collectionName);
        this.query = AggregateQuery.of(databaseName, collectionName, pipeline, options);
    }

    public java.util.List getPipeline() {
        return query.getPipeline();
    }

    public com.mongodb.AggregationOptions getOptions() {
        return query.getOptions();
    }

    @Override
    public String getDescription() {
        return "The documents the aggregation returns";
    }

    @Override
    protected QueryResultSet createResultSet(ExportRequestFactory request) {
        if (query.getConnection() == null && getConnectionId() != null) {
            query.setConnection(app.eldanex.gui.AppWindow.getInstance().getMongoDbApp().findConnection(getConnectionId(), true));
        }
        // A copy: the view's query keeps its own cursor.
        return new PageRequestExport(query.getConnection(), query.copy(), true, false);
    }
}
