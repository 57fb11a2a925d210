package t3.utils.export.connection;

/**
 * A row of an import list, as its label provider draws it: its label, dimmed when disabled.
 */
interface ImportItem {

    String getLabel();

    /**
     * False makes the label provider dim the row; the row stays shown.
     */
    boolean isEnabled();
}
