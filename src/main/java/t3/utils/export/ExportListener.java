package t3.utils.export;

/**
 * Told when an export that it asked for is complete, e.g. to show the new files or collections.
 */
public interface ExportListener {

    /**
     * @param exporter the exporter that ran the export
     */
    void exportCompleted(Exporter exporter);
}
