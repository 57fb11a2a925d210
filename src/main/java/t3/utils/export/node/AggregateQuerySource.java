package t3.utils.export.node;

import t3.utils.mongoquery.AggregateQuery;
import t3.utils.pylo.export.ProgressTimer;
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

    @Override
    public String getDescription() {
        return "The documents the aggregation returns";
    }

    @Override
    protected QueryResultSet createResultSet(ExportRequestFactory request) {
        return new ProgressTimer(query.getConnection(), query, true, false);
    }
}
