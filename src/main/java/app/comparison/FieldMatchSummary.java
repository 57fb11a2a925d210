/*
 * Holds one map of values together with two key sets, A and B, that callers fill through the live
 * getters. toCsvPair renders the map as a pair of CSV header and value strings. totalCounts adds
 * up key-set sizes across summaries.
 */
package app.comparison;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.util.Pair;

import app.utils.ValueFormatter;
import t3.utils.jsoneditor.CsvEscaper;

public class FieldMatchSummary {

    private Map map;
    private Set keysA;
    private Set keysB;
    private ValueFormatter escaper = new ValueFormatter();

    public FieldMatchSummary(Map map) {
        this.map = map;
        keysA = new HashSet<>();
        keysB = new HashSet<>();
    }

    public Object get(String key) {
        return map.get(key);
    }

    public Set getKeysA() {
        return keysA;
    }

    public Set getKeysB() {
        return keysB;
    }

    /**
     * Keys and values are walked in one pass over the map's key order, so the n-th item of each
     * string belongs to the same entry. Each item is formatted, then CSV-escaped, then joined with
     * ", ". An empty map gives two empty strings.
     */
    public Pair toCsvPair() {
        StringBuilder ks = new StringBuilder();
        StringBuilder vs = new StringBuilder();
        boolean isFirst = true;
        for (String k : (Set<String>) map.keySet()) {
            if (!isFirst) {
                ks.append(", ");
                vs.append(", ");
            } else {
                isFirst = false;
            }

            ks.append(CsvEscaper.ESCAPER.escape(escaper.formatValue(k)));
            vs.append(CsvEscaper.ESCAPER.escape(escaper.formatValue(map.get(k))));
        }
        return new Pair(ks.toString(), vs.toString());
    }

    /**
     * Side A's keys are counted only for summaries whose B set has more than one key, and the
     * reverse for B. For example, sizes A=1 and B=3 add 1 to countA and nothing to countB. Sizes 2
     * and 3 add 2 and 3. An empty collection gives (0, 0).
     */
    public static Pair totalCounts(Collection summaries) {
        int countA = 0;
        int countB = 0;
        for (FieldMatchSummary summary : (Collection<FieldMatchSummary>) summaries) {
            if (summary.getKeysB().size() > 1) {
                countA = countA + summary.getKeysA().size();
            }
            if (summary.getKeysA().size() > 1) {
                countB = countB + summary.getKeysB().size();
            }
        }
        return new Pair(countA, countB);
    }
}
