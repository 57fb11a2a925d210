package t3.utils.export;

/**
 * The paging of an export or preview run: how many documents to skip and at most how many to read
 * (0 for no limit).
 */
public class ExportRunSettings {

    public int limit;
    public int offset;

    /** The folder that the export's files go to; the user's home folder to begin with. */
    public String folder = System.getProperty("user.home");

    /** The server the export reads from, and its database; none until they are chosen. */
    private t3.utils.export.node.ExportNode serverSource;
    private String databaseName;

    public ExportRunSettings() {
    }

    public t3.utils.export.node.ExportNode getServerSource() {
        return serverSource;
    }

    public String getDatabaseName() {
        return databaseName;
    }
}
