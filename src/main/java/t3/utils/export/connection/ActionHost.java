package t3.utils.export.connection;

/**
 * A widget host with one action, which its {@link ActionSelectionAdapter} runs on each selection.
 */
interface ActionHost {

    /**
     * Called once for each selection event of the host's widget.
     */
    void execute();
}
