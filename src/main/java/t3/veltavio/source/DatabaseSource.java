package t3.veltavio.source;

import app.utils.connman.ConnectionException;
import t3.veltavio.connection.MetadataSource;
import t3.veltavio.connection.SqlConnection;

/**
 * A SQL database that a data source reads rows from: opened once before reading and closed after.
 */
public interface DatabaseSource {

    /**
     * Opens (or hands out) the connection rows are read through.
     */
    MetadataSource openSource() throws InterruptedException, ConnectionException;

    /**
     * Closes what {@link #openSource()} opened.
     */
    void closeSource();

    /**
     * @return The saved connection the rows come from, for display
     */
    SqlConnection getConnectionInfo();
}
