/*
 * Adds a count of whitespace-only strings to the histogram snapshot fields.
 */
package app.mongo.model;

public class WhitespaceCountData extends HistogramStats {
    public long whitespaceCount;
}
