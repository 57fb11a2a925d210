package t3.eldanex.gui.intellishell;

/**
 * The IntelliShell's event bus: what happens in a shell (e.g. a script was run, as a
 * {@link ScriptBookmark}) is posted here for whoever subscribed to it.
 */
public final class EventBus {
    /**
     * One Guava bus for the whole application. Handlers run on the thread that posts the event.
     */
    private static final com.google.common.eventbus.EventBus INSTANCE =
            new com.google.common.eventbus.EventBus("IntelliShell");

    /**
     * Not instantiated; the bus is reached through getInstance.
     */
    private EventBus() {
    }

    public static com.google.common.eventbus.EventBus getInstance() {
        return INSTANCE;
    }
}
