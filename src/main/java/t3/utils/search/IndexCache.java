/*
 * Keeps at most capacity rankers, most recently used first, each keyed by the set of items it was
 * built from. getIndex scans the list. A hit moves that ranker to the front. A miss builds one
 * from the factory, loads each item mapped to its weight(), adds it at the front and evicts from
 * the tail.
 */
package t3.utils.search;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;

import app.utils.IndexItem;

public class IndexCache {
  // most recently used first
  private final LinkedList<Pair<ArrayKey, Ranker>> cache = new LinkedList<>();
  private final Supplier<Ranker> factory;
  private final int capacity;

  public IndexCache(int maxSize, Supplier<Ranker> factory) {
    this.capacity = maxSize;
    // With capacity below one the eviction loop would empty the cache right after every insert.
    if (maxSize < 1) throw new IllegalArgumentException("max size must be greater than 0");
    this.factory = Objects.requireNonNull(factory);
  }

  public Ranker getIndex(IndexItem[] searchables) {
    ArrayKey key = new ArrayKey(searchables);
    ListIterator<Pair<ArrayKey, Ranker>> iterator = cache.listIterator();
    while (iterator.hasNext()) {
      Pair<ArrayKey, Ranker> pair = iterator.next();
      if (pair.getFirst().equals(key)) {
        iterator.remove();
        cache.addFirst(pair);
        return pair.getSecond();
      }
    }
    Ranker index = factory.get();
    // Collectors.toMap throws IllegalStateException if two items are equal, although ArrayKey
    // ignores the repeat.
    index.load(
        Arrays.stream(searchables)
            .map(IndexItem.class::cast)
            .collect(Collectors.toMap(Function.identity(), IndexItem::weight))
            .entrySet());
    cache.addFirst(new Pair<>(key, index));
    while (cache.size() > capacity) cache.removeLast();
    return index;
  }
}
