package t3.utils.export.connection;

/**
 * An owner whose action {@link RunOnSelect} runs when its widget is selected.
 */
interface ActionHandler {

    /**
     * Runs the owner's action once for each selection of its widget.
     */
    void run();
}
