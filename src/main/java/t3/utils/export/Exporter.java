package t3.utils.export;

/**
 * The part that ran an export (the exporter), handed to an {@link ExportListener} when the export
 * is complete.
 */
public interface Exporter {
}
