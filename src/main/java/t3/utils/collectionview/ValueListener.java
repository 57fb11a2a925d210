package t3.utils.collectionview;

import java.util.List;

/**
 * Listens to a {@link ValueObservable}.
 */
public interface ValueListener {

    void onValueChanged();

    void onNameChanged();

    void onListChanged(List list);

    /** The value was committed (before the observable closes). */
    void onValueCommitted(Object value);

    void onClosed();
}
