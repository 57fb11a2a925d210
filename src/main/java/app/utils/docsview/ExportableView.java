package app.utils.docsview;

/**
 * A view that shows results in documents views, one of which is the active one.
 */
public interface ExportableView {

    /**
     * The documents view of the active results, or null when none is shown.
     */
    BaseDocsView getActiveResults();
}
