package stats.histogram;

import java.util.function.Function;

import org.apache.commons.math3.exception.NullArgumentException;

import app.mongo.model.RangeCounts;
import app.mongo.model.StatisticData;

public class BooleanCounter extends Statistic {
    /**
     * count always equals trueCount plus falseCount while values come only through addValue.
     */
    private long trueCount = 0;
    private long falseCount = 0;
    private long count = 0;
    private Function extractor;

    /**
     * Initializes a new instance of the {@code BooleanCounter} class.
    **/
    public BooleanCounter(int id, Function extractor) {
        super(id);
        if (extractor == null) {
            throw new NullArgumentException();
        }

        this.extractor = extractor;
    }

    public long getTrueCount() {
        return this.trueCount;
    }

    public long getFalseCount() {
        return this.falseCount;
    }

    @Override
    public void addValue(Object objVal) {
        // The extractor pulls the Boolean out of the raw value, and null
        // throws on unboxing.
        boolean value = (boolean)this.extractor.apply(objVal);
        this.count++;

        if (value) {
            this.trueCount++;
        } else {
            this.falseCount++;
        }
    }

    /**
     * Converts this statistics to a {@code RangeCounts} object.
     *
     * @return Returns the {@code RangeCounts} object that encapsulates this statistics.
     */
    @Override
    public StatisticData toData() {
        RangeCounts rangeCounts = new RangeCounts();
        super.copyIdTo(rangeCounts);
        // True and false counts travel in minCount and maxCount; merge and the converter use the
        // same mapping.
        rangeCounts.minCount = this.trueCount;
        rangeCounts.maxCount = this.falseCount;
        rangeCounts.count = this.count;
        return rangeCounts;
    }

    @Override
    public boolean merge(StatisticData data) {
        if (!isCompatible(data, RangeCounts.class)) {
            return false;
        }

        RangeCounts rangeCounts = (RangeCounts)data;
        // Merging replaces all three counts rather than adding to them.
        this.trueCount = rangeCounts.minCount;
        this.falseCount = rangeCounts.maxCount;
        this.count = rangeCounts.count;
        return true;
    }

    @Override
    public void accept(StatisticVisitor visitor) {
        visitor.visitBooleanCounter(this);
    }

    /**
     * Returns the long count as a double.
     */
    public double getCount() {
        return this.count;
    }
}
