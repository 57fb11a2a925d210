package t3.utils.collectionview;

import java.util.List;

/**
 * A named value that tells its listeners when the value, the name or its list changes.
 */
public interface ValueObservable {

    void addListener(ValueListener listener);

    String getName();

    void setName(String name);

    Object getValue();

    void setValue(Object value);

    /** Tells the listeners that the list behind the value changed. */
    void notifyListChanged(List list);
}
