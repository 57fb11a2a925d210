package t3.utils.documents.export.collection;

import app.tool.MongoDumpExecutable;
import app.tool.ToolUnavailableException;
import app.tool.ToolProcess;
import app.utils.connman.Connection3;
import t3.utils.export.formatoptions.DumpOptions;

/**
 * One mongodump run of an export unit: the executable, the connection it dumps from and the
 * options that say what and where.
 */
public class DumpRunner {

    private final MongoDumpExecutable executable;
    private final Connection3 connection;
    private final DumpOptions options;

    public DumpRunner(MongoDumpExecutable executable, Connection3 connection, DumpOptions options) {
        this.executable = executable;
        this.connection = connection;
        this.options = options;
    }

    /**
     * Starts mongodump; its output, which {@link MongoDumpExecutable#parse} reads, comes from the
     * returned process.
     */
    public ToolProcess start() throws ToolUnavailableException {
        return executable.builder(connection).addArgs(options.getOptions()).execute();
    }
}
