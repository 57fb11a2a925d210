package t3.utils.mapping.query;

import t3.utils.al.aggregate.SqlDataSource;
import t3.utils.dataset.Model;
import t3.utils.pylo.export.ResultCursor;
import app.veltavio.RowMappingOptions;
import t3.veltavio.connection.SqlSource;
import t3.utils.tasks.export.collect.ExportCollector;
import t3.utils.tasks.export.run.ExportMonitor;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.options.ExportOptions;

/**
 * Reads the documents that a mapping model makes from a SQL connection, at most a given number of
 * them and with linked arrays cut to a given length, into a collector (the mapping editor's
 * preview).
 */
public class ExportQuery {

    private final SqlConnection connection;
    private final Model model;
    private final ExportOptions options;
    private final int maxDocuments;
    private final int maxArrayLength;

    /**
     * @param maxArrayLength the most elements of a linked array, or -1 for all
     */
    public ExportQuery(SqlConnection connection, Model model, ExportOptions options, int maxDocuments, int maxArrayLength) {
        this.connection = connection;
        this.model = model;
        this.options = options;
        this.maxDocuments = maxDocuments;
        this.maxArrayLength = maxArrayLength;
    }

    /**
     * Reads the documents into the collector, stopping early when the monitor is cancelled.
     */
    public void execute(ExportCollector target, ExportMonitor monitor) throws Exception {
        SqlSource source = new SqlSource(connection);
        try {
            SqlDataSource rows = new SqlDataSource(source.acquire(), model, new RowMappingOptions(options), maxDocuments,
                    maxArrayLength < 0 ? SqlDataSource.NO_LIMIT : maxArrayLength);
            try {
                rows.prepare(message -> { });
                ResultCursor cursor = rows.openCursor();
                while (cursor.hasNext() && !monitor.isCancelled() && target.size() < maxDocuments) {
                    target.add(cursor.next());
                }
            } finally {
                rows.close();
            }
        } finally {
            source.release();
        }
    }
}
