/*
 * Holds the array-matching settings that are read through the ArrayOptions interface: an array
 * strategy that defaults to EXACT and a wildcard flag that defaults to true, both changed through
 * chainable setters on an instance from create().
 */
package app.utils.document;

import java.util.ArrayList;
import java.util.List;

public class ArrayMatchOptions implements ArrayOptions {
    private ArrayStrategy arrayStrategy = ArrayStrategy.EXACT;
    private boolean ignoreWildcards = true;

    public ArrayMatchOptions() {
    }

    @Override
    public ArrayStrategy getArrayStrategy() {
        return arrayStrategy;
    }

    @Override
    public boolean isIgnoreWildcards() {
        return ignoreWildcards;
    }

    public ArrayMatchOptions setArrayMode(ArrayStrategy mode) {
        arrayStrategy = mode;
        return this;
    }

    /**
     * The subs flag is stored as ignoreWildcards, so setSubs(true) makes isIgnoreWildcards()
     * return true.
     */
    public ArrayMatchOptions setSubs(boolean subs) {
        ignoreWildcards = subs;
        return this;
    }

    public static ArrayMatchOptions create() {
        return new ArrayMatchOptions();
    }

    @Override
    public String toString() {
        return String.format("(Array:%s) (Subs:%s)", getArrayStrategy(), isIgnoreWildcards());
    }

    /**
     * Builds one instance for each pair of ArrayStrategy value and flag, with true before false
     * within each strategy, so the list holds twice as many entries as there are strategies.
     */
    static List allCombinations() {
        List combinations = new ArrayList();
        for (ArrayStrategy mode : ArrayStrategy.values()) {
            for (boolean subs : new boolean[] { true, false }) {
                combinations.add(create().setArrayMode(mode).setSubs(subs));
            }
        }
        return combinations;
    }
}
