/*
 * Pairs a non-null key with a non-null map from group number to terms; a null throws
 * NullPointerException.
 */
package t3.utils.search;

import com.google.common.base.Preconditions;

import java.util.Map;

public class KeyedTerms<K, V> {
  public final K key;
  public final Map<Integer, V> terms;

  public KeyedTerms(K key, Map<Integer, V> terms) {
    Preconditions.checkNotNull(key);
    Preconditions.checkNotNull(terms);
    this.key = key;
    this.terms = terms;
  }
}
