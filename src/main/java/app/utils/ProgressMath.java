/*
 * Whole percent of part over total, truncated and clamped to 0–100 (1 of 3 gives 33); a
 * non-positive total gives 0.
 */
package app.utils;

public class ProgressMath {

    public static int percent(long part, long total) {
        if (total > 0)
            return Math.max(0, Math.min(100, (int) (100.0 * ((double) part / (double) total))));
        else
            return 0;

    }
}
