package stats.histogram;

import java.util.function.Function;

import org.apache.commons.math3.exception.NullArgumentException;

import app.mongo.model.StatisticData;
import app.mongo.model.WhitespaceCountData;

/**
 * Produces a histogram that summarizes the string lengths of the processed data.
 */
public class StringProfile extends ValueHistogram {
    private long whitespaceCount = 0;
    private Function extractor;

    /**
     * Initializes a new instance the {@code StringProfile} class.
     * @param extractor a function that fetches the string value from an object
     */
    public StringProfile(int id, Function extractor) {
        // The base histogram records string lengths; the extractor passed here is applied first in
        // addValue, so the base receives an already extracted String.
        super(id, value -> ((String) value).length());

        if (extractor == null) {
            throw new NullArgumentException();
        }

        this.extractor = extractor;
        this.setTitle(null)
            .setDescriptionFormat(null);
    }

    /**
     * Records a value, adding it to the underlying {@code ValueCounter} accumulator.
     *
     * @param objVal The string value to be recorded.
     */
    @Override
    public void addValue(Object objVal) {
        // A null result from the extractor throws on the length check below.
        String strVal = (String)extractor.apply(objVal);

        // The empty string is not counted; "  " counts, "" and " a" do not.
        if (strVal.length() != 0 && strVal.trim().length() == 0) {
            // Whitespace string
            this.whitespaceCount++;
        }

        super.addValue(strVal);
    }

    /**
     * Gets the whitespace count for this string profile.
     *
     * @return Gets the total number of white space-only strings.
     */
    public long getWhitespaceCount() {
        return this.whitespaceCount;
    }

    /**
     * Converts this statistics to a {@code WhitespaceCountData} object.
     * @return Returns the {@code WhitespaceCountData} object that encapsulates this statistics.
     */
    @Override
    public StatisticData toData() {
        WhitespaceCountData stats = new WhitespaceCountData();
        // The inherited histogram fields are filled in first, then the whitespace count is added.
        super.populate(stats);
        stats.whitespaceCount = this.whitespaceCount;
        return stats;
    }

    /**
     * Merges this statistic with the given statistic data object.
     * @param data The {@code WhitespaceCountData}  object to be merged with this statistic.
     * @return Returns true if the specified statistic data object was merged.
     */
    @Override
    public boolean merge(StatisticData data) {
        if (!isCompatible(data, WhitespaceCountData.class)) {
            return false;
        }

        // The base merge re-checks compatibility, which passes because WhitespaceCountData is a
        // HistogramStats with the same id.
        super.merge(data);
        // The incoming count replaces the local one instead of being added.
        this.whitespaceCount = ((WhitespaceCountData)data).whitespaceCount;
        return true;
    }

    /**
     * Provides a way to access this statistic in a type-safe way.
     *
     * @param visitor The visitor that implements the visit methods for the {@code Statistic} class hierarchy.
     */
    @Override
    public void accept(StatisticVisitor visitor) {
        visitor.visitStringProfile(this);
    }
}
