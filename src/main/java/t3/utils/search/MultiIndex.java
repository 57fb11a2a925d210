/*
 * Searches keys whose terms are split into numbered groups, using one non-splitting FuzzyIndex per
 * group. load regroups the sources by group number and rebuilds every index. search ranks the
 * query in each group, merges results per key and sorts them with ScoredResult's order.
 */
package t3.utils.search;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MultiIndex<K> {
  // one fuzzy index per term group
  private Map<Integer, FuzzyIndex<K>> indexes = new HashMap<>();
  private final boolean caseSensitive;

  public MultiIndex() {
    this(false);
  }

  public MultiIndex(boolean caseSensitive) {
    this.caseSensitive = caseSensitive;
  }

  public void addSources(KeyedTerms<K, Collection<String>>... sources) {
    // This replaces whatever was loaded before, since load clears the indexes.
    load(Lists.newArrayList(sources));
  }

  public void load(Collection<KeyedTerms<K, Collection<String>>> sources) {
    Map<Integer, Map<K, Collection<String>>> bindings = new HashMap<>();
    for (KeyedTerms<K, Collection<String>> keyedTerms : sources) {
      keyedTerms.terms.forEach(
          (idx, values) -> {
            // A key given twice for the same group keeps the later terms.
            bindings
                .compute(
                    idx,
                    (k, v) -> (v != null) ? v : new LinkedHashMap<>())
                .put(keyedTerms.key, values);
          });
    }
    indexes.clear();
    bindings.forEach(
        (idx, entries) -> {
          FuzzyIndex<K> index = new FuzzyIndex<>(false, caseSensitive);
          index.load(entries.entrySet());
          indexes.put(idx, index);
        });
  }

  public List<K> search(Collection<String> query) {
    List<ScoredResult> allResults = new ArrayList<>();
    // An empty query matches everything in each group, so every key with non-blank terms in some
    // group is returned.
    indexes.forEach(
        (i, idx) ->
            allResults.addAll(
                idx.rank(query).stream()
                    .map(
                        scored ->
                            new ScoredResult(
                                scored.exactHits, scored.fuzzyScore, i, scored.value))
                    .collect(Collectors.toList())));
    LinkedHashMap<Object, ScoredResult> reqByUniqueVal = new LinkedHashMap<>();
    for (ScoredResult result : allResults) {
      // Hits, fuzzy scores and group numbers are added up. Example: one exact hit in group 1 and
      // fuzzy 0.5 in group 2 merge to hits 1, fuzzy 0.5, group 3. The summed group then breaks
      // ties between equal hit counts.
      reqByUniqueVal.compute(
          result.value,
          (v, scored) -> {
            if (scored != null)
              return new ScoredResult(
                  scored.exactHits + result.exactHits,
                  scored.fuzzyScore + result.fuzzyScore,
                  scored.group + result.group,
                  scored.value);
            else return result;
          });
    }
    List<ScoredResult> sorted = Lists.newArrayList(reqByUniqueVal.values());
    Collections.<ScoredResult>sort(sorted);
    return sorted.stream().map(scored -> (K) scored.value).collect(Collectors.toList());
  }
}
