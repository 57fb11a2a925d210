/*
 * Three public mutable counters, hits, misses and evictions, all starting at zero, with no
 * synchronisation.
 */
package app.utils.docsview;

public final class ViewCounters {
    public int hits      = 0;
    public int misses    = 0;
    public int evictions = 0;
}
