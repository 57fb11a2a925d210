/*
 * Declares a store of objects under string keys whose writes may throw, with lookups and listings
 * of its keys and values.
 */
package t3.eldanex.gui.store;

import java.util.List;
import java.util.Set;

public interface KeyValueStore {

    void put(String key, Object val) throws Exception;

    void remove(String key) throws Exception;

    boolean containsKey(String key);

    Object get(String key);

    List values();

    Set keySet();
}
