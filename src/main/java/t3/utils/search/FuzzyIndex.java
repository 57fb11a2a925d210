/*
 * Keeps a set of normalized terms per key and scores keys by how many query terms equal a term
 * exactly and, for the rest, how closely they match as substrings. load replaces all entries, rank
 * scores them and drops non-matches, and search sorts best first and returns the keys.
 */
package t3.utils.search;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FuzzyIndex<K> implements Ranker<K> {
  /**
   * Insertion order is kept, and the sort in search is stable, so equal scores come back in load
   * order.
   */
  private final Map<K, Set<String>> terms = new LinkedHashMap<>();
  private final String splitPattern;
  private final boolean caseSensitive;

  public FuzzyIndex(boolean splitWords, boolean caseSensitive) {
    if (splitWords) {
      // split on all non-alphanumeric chars
      splitPattern = "[^a-zA-Z0-9]+";
    } else {
      // An empty pattern means no splitting; rank checks for it.
      splitPattern = "";
    }
    this.caseSensitive = caseSensitive;
  }

  public FuzzyIndex(boolean splitWords) {
    this(splitWords, false);
  }

  public FuzzyIndex() {
    this(false);
  }

  @Override
  public synchronized void load(Collection<Map.Entry<K, Collection<String>>> bindings) {
    terms.clear();
    bindings.forEach(
        e -> {
          Set<String> normal = normalize(e.getValue().stream(), caseSensitive);
          // Entries with no non-blank term are left out entirely, even from match-anything
          // results; a repeated key keeps the later terms.
          if (normal.isEmpty()) return;
          terms.put(e.getKey(), normal);
        });
  }

  @Override
  public synchronized List<K> search(Collection<String> query) {
    return rank(query).stream()
        .sorted()
        .map(scored -> (K) scored.value)
        .collect(Collectors.toList());
  }

  public synchronized List<ScoredResult> rank(Collection<String> query) {
    // split query terms into parts; every part must appear in an entry's joined terms
    Set<String> spaceSearchTerms;
    if (!splitPattern.isEmpty()) {
      spaceSearchTerms =
          query.stream()
              .map(s -> s.split(splitPattern))
              .map(Arrays::asList)
              .flatMap(List::stream)
              .map(t -> caseSensitive ? t : t.toLowerCase())
              .collect(Collectors.toSet());
    } else spaceSearchTerms = Collections.emptySet();
    Set<String> normalQuery;
    if (!spaceSearchTerms.isEmpty()) {
      // Example: with splitting, query ["foo-bar"] gives parts {foo, bar} and normalQuery
      // {foo-bar, foo, bar}.
      normalQuery = normalize(Stream.concat(query.stream(), spaceSearchTerms.stream()), caseSensitive);
    } else {
      normalQuery = normalize(query.stream(), caseSensitive);
    }
    // A query that is empty after normalization returns every indexed key with zero scores.
    if (normalQuery.isEmpty())
    // match anything
    return terms.keySet().stream()
          .map(obj -> new ScoredResult(0, 0, obj))
          .collect(Collectors.toList());
    return terms.entrySet().stream()
        .filter(
            e -> {
              if (!spaceSearchTerms.isEmpty()) {
                // Joining with spaces lets each part match as a substring inside any one term;
                // every part must be found or the entry is skipped.
                String all = String.join(" ", e.getValue());
                if (!spaceSearchTerms.stream().allMatch(all::contains)) return false;
              }
              return true;
            })
        .map(e -> score(e.getKey(), e.getValue(), normalQuery))
        .filter(Optional::isPresent)
        .map(Optional::get)
        .collect(Collectors.toList());
  }

  private Optional<ScoredResult> score(K value, Set<String> terms, Set<String> querySet) {
    int wholeCount = 0;
    double fuzzyScore = 0;
    for (String q : querySet) {
      double best = 0.0;
      for (String candidate : terms) {
        if (!candidate.contains(q)) continue;
        else if (candidate.equals(q)) {
          ++wholeCount;
          // An exact match counts as a hit and adds nothing to the fuzzy score for this query
          // term, even if a partial match was seen first.
          best = 0;
          break;
        } else {
          // The shortest term containing q wins: q "cat" against "cats" and "category" gives
          // max(3/4, 3/8) = 0.75.
          best = Math.max(best, q.length() / (double) candidate.length());
        }
      }
      fuzzyScore += best;
    }
    if (wholeCount <= 0 && fuzzyScore <= 0) return Optional.empty();
    return Optional.of(new ScoredResult(wholeCount, fuzzyScore, value));
  }

  /**
   * Lower-cases the terms unless case sensitive, trims them and drops empty ones.
   */
  private static Set<String> normalize(
      Stream<String> inputTerms, boolean caseSensitive) {
    return inputTerms
        .map(t -> (caseSensitive) ? t : t.toLowerCase())
        .map(String::trim)
        .filter(s -> !s.isEmpty())
        .collect(Collectors.toSet());
  }
}
