package t3.eldanex.gui.sqlmapping;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Base of the observable models (jobs, editor models, event hubs): listeners receive each event or
 * changed property that the model fires, in the order they were added.
 */
public class ExportJob {

    /**
     * A copy-on-write list lets a listener add or remove listeners during fire. That pass still
     * reaches the listeners present when it started.
     */
    private final List<Consumer> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Consumer listener) {
        listeners.add(listener);
    }

    public void removeListener(Consumer listener) {
        listeners.remove(listener);
    }

    /**
     * Hands the event to every listener.
     */
    @SuppressWarnings("unchecked")
    public void fire(Object event) {
        for (Consumer listener : listeners) {
            listener.accept(event);
        }
    }

    /**
     * This and firePropertyChanged only forward to fire, so listeners cannot tell them apart by
     * route.
     */
    protected void fireChange(Object changeType) {
        fire(changeType);
    }

    protected void firePropertyChanged(Object property) {
        fire(property);
    }
}
