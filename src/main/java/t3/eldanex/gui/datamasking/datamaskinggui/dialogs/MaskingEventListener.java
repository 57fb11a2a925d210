package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

/**
 * Told of the events of the masking editor's parts.
 *
 * @param <E> the kind of event
 */
public interface MaskingEventListener<E> {

    /**
     * @param source the part that sent the event, or null
     */
    void handleEvent(E event, Object source);
}
