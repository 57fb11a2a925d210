package t3.utils.documents.export.collection;

import app.tool.ConnectionContext;
import app.tool.DocumentException;
import app.tool.ExportDialog;
import app.utils.connman.Connection3;
import t3.utils.export.formatoptions.DumpOptions;

/**
 * One mongodump run of an export unit: the executable, the connection it dumps from and the
 * options that say what and where.
 */
public class DumpRunner {

    private final ConnectionContext executable;
    private final Connection3 connection;
    private final DumpOptions options;

    /**
     * Only holds references; nothing runs until start.
     */
    public DumpRunner(ConnectionContext executable, Connection3 connection, DumpOptions options) {
        this.executable = executable;
        this.connection = connection;
        this.options = options;
    }

    /**
     * Starts mongodump; its output, which {@link ConnectionContext#parse} reads, comes from the
     * returned process.
     */
    public ExportDialog start() throws DocumentException {
        // Each call starts another mongodump process; the runner keeps no handle to earlier ones.
        return executable.builder(connection).addArgs(options.getOptions()).execute();
    }
}
