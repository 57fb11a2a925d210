package t3.utils.preferences.settings.events;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A settings section that tells listeners about each changed value: the event names the key that
 * the value is stored under and carries the old and the new value. The section gives its
 * PropertyChangeSupport; listening and firing go through it.
 */
public interface SettingsChangeNotifier {

    PropertyChangeSupport getPropertyChangeSupport();

    default void addChangeListener(PropertyChangeListener listener) {
        // Told of every key's changes.
        getPropertyChangeSupport().addPropertyChangeListener(listener);
    }

    /** Adds a listener told only of the changes of the value under the key. */
    default void addPropertyListener(String key, PropertyChangeListener listener) {
        // removeChangeListener does not drop a listener added here; PropertyChangeSupport keeps
        // keyed listeners apart.
        getPropertyChangeSupport().addPropertyChangeListener(key, listener);
    }

    default void removeChangeListener(PropertyChangeListener listener) {
        getPropertyChangeSupport().removePropertyChangeListener(listener);
    }

    /** Tells the listeners that the value under the key changed; equal values fire nothing. */
    default void firePropertyChange(String key, Object oldValue, Object newValue) {
        // Two nulls still fire, since only equal non-null values are skipped.
        getPropertyChangeSupport().firePropertyChange(key, oldValue, newValue);
    }
}
