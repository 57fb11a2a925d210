/*
 * Contract for an index loaded with key-to-terms bindings and queried with terms, returning
 * matching keys.
 */
package t3.utils.search;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface Ranker<K> {
  void load(Collection<Map.Entry<K, Collection<String>>> bindings);

  List<K> search(Collection<String> query);
}
