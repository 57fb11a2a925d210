package t3.utils.export.connection;

/**
 * A panel whose entries the DEL key removes, by running {@link #onDelete}.
 */
class DeletablePanel {

    /**
     * What the DEL key runs; it decides which entries are removed.
     */
    final Runnable onDelete;

    DeletablePanel(Runnable onDelete) {
        this.onDelete = onDelete;
    }
}
