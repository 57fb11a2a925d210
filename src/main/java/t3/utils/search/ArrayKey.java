/*
 * Wraps an array as a map key whose identity is the set of its elements, so order and repeats are
 * ignored: [a, b, a] equals [b, a]. The hash is computed once, so elements must not change
 * afterwards.
 */
package t3.utils.search;

import com.google.common.collect.Sets;

import java.util.Set;

class ArrayKey {
  private final int hash;
  private final Set items;

  public ArrayKey(Object[] items) {
    this.items = Sets.newHashSet(items);
    hash = this.items.hashCode();
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null || getClass() != other.getClass()) return false;
    final ArrayKey arrayKey = (ArrayKey) other;
    if (hash != arrayKey.hash) return false;
    return (items != null) ? items.equals(arrayKey.items) : arrayKey.items == null;
  }

  @Override
  public int hashCode() {
    return hash;
  }
}
