package t3.utils.state;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.swt.widgets.Display;

/**
 * A component whose state is saved with the session and restored at the next start.
 * <p>
 * A component gives its state in one of the capture methods below (components implement the one
 * that suits them). While a saved state builds its component, that state is the one being
 * restored, and the component's children find their own saved states in it with
 * {@link #restore(Class, TabContext)}; a child without a saved state is created afresh.
 */
public interface ActionCallback {

    /** The states being restored on each thread, innermost last. */
    ThreadLocal<Deque<AbstractQueryBuilder>> RESTORING = ThreadLocal.withInitial(ArrayDeque::new);

    /** The component whose action is running on each thread, if any. */
    ThreadLocal<ActionCallback> RUNNING = new ThreadLocal<>();

    // ---- capturing the state: components implement one of these

    default AbstractQueryBuilder getState() {
        return null;
    }

    default AbstractQueryBuilder captureState() {
        return null;
    }

    default AbstractQueryBuilder getTabState() {
        return null;
    }

    default AbstractQueryBuilder saveState() {
        return null;
    }

    default AbstractQueryBuilder toState() {
        return null;
    }

    default AbstractQueryBuilder getTabSpec() {
        return null;
    }

    default AbstractQueryBuilder createQueryBuilder() {
        return null;
    }

    default AbstractQueryBuilder getQueryBuilder() {
        return null;
    }

    default AbstractQueryBuilder getDescriptor() {
        return null;
    }

    default AbstractQueryBuilder createState() {
        return null;
    }

    default AbstractQueryBuilder getRestoreState() {
        return null;
    }

    default AbstractQueryBuilder captureQueryState() {
        return null;
    }

    /**
     * The component's current state, from whichever capture method it implements; null when it
     * keeps none.
     */
    default AbstractQueryBuilder snapshot() {
        // All twelve capture methods are called every time; the first non-null one in this order
        // is returned.
        AbstractQueryBuilder[] candidates = {getState(), captureState(), getTabState(), saveState(), toState(),
                getTabSpec(), createQueryBuilder(), getQueryBuilder(), getDescriptor(),
                createState(), getRestoreState(), captureQueryState()};
        for (AbstractQueryBuilder state : candidates) {
            if (state != null) {
                return state;
            }
        }
        return null;
    }

    // ---- running work

    /**
     * Runs the callback, then the follow-up.
     */
    default void runWithProgress(Runnable callback, Runnable afterwards) {
        // The outer component is kept so nested runs restore it when they end.
        ActionCallback outer = RUNNING.get();
        RUNNING.set(this);
        try {
            callback.run();
        } finally {
            // Restored before the follow-up runs, so during the follow-up getCurrentCallback gives
            // the outer component.
            RUNNING.set(outer);
            // Runs even when the callback throws; if it throws too, its exception replaces the
            // callback's.
            afterwards.run();
        }
    }

    default void runAsync(Runnable callback) {
        // The callback runs on the calling thread before this returns; the session is saved
        // afterwards, also after a failure.
        runWithProgress(callback, this::onActionFinished);
    }

    /**
     * Runs the action later on the user interface thread.
     */
    default void runLater(Runnable action) {
        // getCurrent is non-null only on a user interface thread; elsewhere the default display is
        // used.
        Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
        display.asyncExec(action);
    }

    /**
     * Called when an action of the component has finished: the session is saved.
     */
    default void onActionFinished() {
        // Writes the session to disk on the calling thread before returning.
        saveSession();
    }

    /**
     * Saves the session, this component's state with it.
     */
    default void saveSession() {
        AbstractQueryBuilder state = snapshot();
        if (state != null) {
            // A component without a state still saves everyone else's.
            StateStore.getInstance().putState(state);
        }
        StateManager.getInstance().save();
    }

    /**
     * The component whose action is running on this thread, or null.
     */
    static ActionCallback getCurrentCallback() {
        return RUNNING.get();
    }

    static ActionCallback getActive() {
        return getCurrentCallback();
    }

    // ---- restoring

    /**
     * The state being restored on this thread, or null.
     */
    static AbstractQueryBuilder currentState() {
        // Per thread: a state being restored on another thread is not seen, and an empty stack
        // gives null.
        return RESTORING.get().peek();
    }

    static AbstractQueryBuilder restoringState() {
        return currentState();
    }

    /**
     * The component of the given class built from the given state, or null when there is no
     * state or it builds another kind of component.
     */
    static <T> T lookup(Class<T> type, AbstractQueryBuilder state, TabContext context) {
        if (state == null) {
            return null;
        }
        Object component = state.instantiate(context);
        // The component is built even when it is of another type; it is then dropped and null
        // returned.
        return type.isInstance(component) ? type.cast(component) : null;
    }

    static <T> T restore(Class<T> type, AbstractQueryBuilder state, TabContext context) {
        return lookup(type, state, context);
    }

    static <T> T createContent(Class<T> type, AbstractQueryBuilder state, TabContext context) {
        return lookup(type, state, context);
    }

    /**
     * The child of the given class restored from the state being restored, or null when that
     * state holds none.
     */
    static <T> T restore(Class<T> type, TabContext context) {
        return restore(type, (String) null, context);
    }

    /**
     * The child of the given class and id restored from the state being restored, or null when
     * that state holds none.
     */
    static <T> T restore(Class<T> type, String id, TabContext context) {
        AbstractQueryBuilder parent = currentState();
        // Keys are built from the class given here, which must be the child's own class as saved;
        // a superclass or interface finds nothing.
        return parent == null ? null : lookup(type, parent.getChild(type, id), context);
    }

    static <T> T find(Class<T> type, TabContext context) {
        return restore(type, context);
    }

    static <T> T createInstance(Class<T> type, String id, TabContext context) {
        return restore(type, id, context);
    }
}
