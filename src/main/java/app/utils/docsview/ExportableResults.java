package app.utils.docsview;

import t3.utils.export.ExportListener;

/**
 * Something whose results can be exported: the export wizard opens for them.
 */
public interface ExportableResults {

    /**
     * Opens the export wizard; no callback hears the outcome.
     */
    void exportResults();

    /**
     * Exports the results; the callback hears how the export went.
     */
    void exportResults(ExportListener callback);
}
