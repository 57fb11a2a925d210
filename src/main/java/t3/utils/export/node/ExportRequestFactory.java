package t3.utils.export.node;

import t3.utils.connman.provider.ConnectionProvider;
import t3.utils.mongoquery.FindQuery;
import t3.utils.pylo.export.PageRequestExport;
import t3.utils.pylo.export.QueryResultSet;

/**
 * The settings of one export or preview run, handed to the source nodes: the connection provider,
 * the paging (skip and limit, 0 for none), masking and formatting flags and the incremental-export
 * field. Nodes build their document sets from it.
 */
public final class ExportRequestFactory {

    private final ConnectionProvider connectionProvider;
    private final int limit;
    private final int offset;
    private final boolean dataMasking;
    private final boolean curlyBrackets;
    private final boolean incremental;
    private final String pyloFieldName;
    private final Object unitObserver;

    private ExportRequestFactory(ConnectionProvider connectionProvider, int limit, int offset, boolean dataMasking,
            boolean curlyBrackets, boolean incremental, String pyloFieldName, Object unitObserver) {
        this.connectionProvider = connectionProvider;
        this.limit = limit;
        this.offset = offset;
        this.dataMasking = dataMasking;
        this.curlyBrackets = curlyBrackets;
        this.incremental = incremental;
        this.pyloFieldName = pyloFieldName;
        this.unitObserver = unitObserver;
    }

    /**
     * A preview request: no masking, plain formatting.
     */
    public static ExportRequestFactory create(ConnectionProvider connectionProvider, int limit, int offset,
            boolean incremental, String pyloFieldName, Object unitObserver) {
        return new ExportRequestFactory(connectionProvider, limit, offset, false, false, incremental, pyloFieldName, unitObserver);
    }

    public static ExportRequestFactory create(ConnectionProvider connectionProvider, int limit, int offset,
            boolean dataMasking, boolean curlyBrackets, boolean incremental, String pyloFieldName, Object unitObserver) {
        return new ExportRequestFactory(connectionProvider, limit, offset, dataMasking, curlyBrackets, incremental, pyloFieldName, unitObserver);
    }

    /**
     * @return The documents of the collection, paged by this request's skip and limit; the query
     *         runs once reading starts, on a connection taken from the provider
     */
    public QueryResultSet createQuery(String database, String collection) {
        FindQuery query = FindQuery.of(database, collection);
        query.setSkip(offset);
        query.setLimit(limit);
        return new PageRequestExport(connectionProvider, query, true, true);
    }

    public ConnectionProvider getConnectionProvider() {
        return connectionProvider;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isDataMasking() {
        return dataMasking;
    }

    public boolean isCurlyBrackets() {
        return curlyBrackets;
    }

    public boolean isIncremental() {
        return incremental;
    }

    public String getPyloFieldName() {
        return pyloFieldName;
    }

    public Object getUnitObserver() {
        return unitObserver;
    }
}
