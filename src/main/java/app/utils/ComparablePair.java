/*
 * A commons-math Pair ordered by its first element and then, on a tie, by its second. Both parts
 * must be Comparable, and compareTo accepts only another ComparablePair.
 */
package app.utils;

import java.util.Map;

import org.apache.commons.math3.util.Pair;

public class ComparablePair extends Pair implements Comparable
{

  public ComparablePair(Pair p) {
    super(p);
  }
  
  public ComparablePair(Comparable k, Comparable v) {
    super(k, v);
  }
  
  public ComparablePair(Map.Entry e) {
    this((Comparable) e.getKey(), (Comparable) e.getValue());
  }
  
  // Compares by the first element, then by the second
  public int compareByParts(ComparablePair other)
  {
    int cmp = ((Comparable) getFirst()).compareTo(other.getFirst());
    if (cmp == 0) {
      // For example, (1, "b") against (1, "a") ties on 1, so "b".compareTo("a") decides and gives
      // a positive result.
      cmp = ((Comparable) getSecond()).compareTo(other.getSecond());
    }
    return cmp;
  }
  
  @Override
  public int compareTo(Object o) {
    return compareByParts((ComparablePair) o);
  }
}
