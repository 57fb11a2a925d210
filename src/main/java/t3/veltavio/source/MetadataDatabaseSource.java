package t3.veltavio.source;

import t3.veltavio.connection.MetadataSource;
import t3.veltavio.connection.SqlConnection;

/**
 * A database source over a connection that is already open: it hands that connection out and
 * leaves closing it to whoever opened it.
 */
public class MetadataDatabaseSource implements DatabaseSource {

    /**
     * Opened and closed by the caller, never here.
     */
    private final MetadataSource source;

    public MetadataDatabaseSource(MetadataSource source) {
        this.source = source;
    }

    @Override
    public MetadataSource openSource() {
        // The same instance on every call. Nothing is opened.
        return source;
    }

    @Override
    public void closeSource() {
        // The connection belongs to the caller that opened it.
    }

    @Override
    public SqlConnection getConnectionInfo() {
        // Comes from the open source itself.
        return source.getSettings();
    }
}
