/*
 * Holds one key's search score, with a natural order that puts better results first. Order is by
 * more exact hits, then a higher group if there are exact hits, then a higher fuzzy score, then a
 * higher group if the fuzzy score is positive.
 */
package t3.utils.search;

public class ScoredResult implements Comparable {
  public final int exactHits;
  public final double fuzzyScore;
  public final Object value;
  public final int group;

  public ScoredResult(int exactHits, double fuzzyScore, Object value) {
    this(exactHits, fuzzyScore, 0, value);
  }

  public ScoredResult(int exactHits, double fuzzyScore, int group, Object value) {
    this.exactHits = exactHits;
    this.fuzzyScore = fuzzyScore;
    this.value = value;
    this.group = group;
  }

  @Override
  public int compareTo(Object o) {
    return compareWith((ScoredResult) o);
  }

  public int compareWith(ScoredResult us) {
    int cmp = Integer.compare(us.exactHits, exactHits);
    if (cmp != 0) return cmp;
    // Group counts only with exact hits, so two results without any tie here whatever their
    // groups.
    cmp = Integer.compare((us.exactHits > 0) ? us.group : 0, (exactHits > 0) ? group : 0);
    if (cmp != 0) return cmp;
    cmp = Double.compare(us.fuzzyScore, fuzzyScore);
    if (cmp != 0) return cmp;
    cmp = Integer.compare((us.fuzzyScore > 0) ? us.group : 0, (fuzzyScore > 0) ? group : 0);
    if (cmp != 0) return cmp;
    return cmp;
  }
}
