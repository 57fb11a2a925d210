package app.utils.connman;

/**
 * A panel with one main action that its buttons trigger.
 */
public interface ActionTarget {

    /**
     * Buttons call this with no arguments; the panel supplies whatever the action needs.
     */
    void performAction();
}
