/*
 * Counts values in a ValueCounter and reports the ten most frequent of them, plus a total. Each
 * value passes through the filter and then the mapper before it is counted. The first call to
 * getTopValues that finds the list empty fills the cached list from the counter. After that, new
 * values still reach the counter but the list stays as it is. merge replaces both the cached list
 * and the total with stored data, and toData writes them back out.
 */
package t3.schema.model.stats;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.lang3.Validate;

import t3.schema.model.ValueCounter;
import stats.histogram.Statistic;
import stats.histogram.StatisticVisitor;
import app.mongo.model.StatisticData;

public class TopValues extends Statistic
{
    /**
     * The number of top values collected.
     */
    public static final int TOP_VALUE_COUNT = 10;

    /**
     * The counter used to collect values.
     */
    private ValueCounter counter = new ValueCounter();

    /**
     * The object that creates a value for counting from the document value encountered.
     */
    private Function valueMapper;
    /**
     * Values rejected by this predicate are never counted.
     */
    private Predicate filter;
    private String occurrenceFormat;
    private String title;
    /**
     * Set by merge; while present, getTotalCount returns it instead of the counter's total.
     */
    private Optional totalOverride = Optional.empty();

    /**
     * The top values, filled from the counter on first access or taken from merged data.
     */
    private final List topValues = new ArrayList<>();

    /**
     * The default filter accepts every value.
     */
    public TopValues(int id, Function valueMapper) {
        this(id, valueMapper, (value) -> true);
    }

    public TopValues(int id, Function valueMapper, Predicate filter)
    {
        super(id);
        Validate.notNull(valueMapper);
        Validate.notNull(filter);
        this.valueMapper = valueMapper;
        this.filter = filter;
        // Passing null installs the default title and occurrence format.
        setTitle(null);
        setOccurrenceFormat(null);
    }

    public TopValues setTitle(String title) {
        this.title = Optional.ofNullable(title).orElse("Top Values");
        return this;
    }

    public TopValues setOccurrenceFormat(String format) {
        this.occurrenceFormat = Optional.ofNullable(format).orElse("The value `%s` occurs with %s probability.");
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getOccurrenceFormat() {
        return occurrenceFormat;
    }

    @Override
    public void addValue(Object value) {
        // The filter runs first, so the mapper only sees accepted values.
        if (filter.test(value)) {
            counter.increment(valueMapper.apply(value));
        }
    }

    public List getTopValues()
    {
        // The list is refilled only while it is empty, so an empty counter makes each call query
        // it again.
        if (topValues.isEmpty()) {
            topValues.addAll(counter.getMostFrequent(TOP_VALUE_COUNT));
        }
        return Collections.unmodifiableList(topValues);
    }

    /** The top values with their counts as numbers of the chart, most frequent first. */
    public List<Map.Entry<Object, Double>> getTopEntries() {
        List<Map.Entry<Object, Double>> entries = new ArrayList<>();
        for (Object value : getTopValues()) {
            // Each top value must be a Map.Entry with a Number value, or the casts throw
            // ClassCastException.
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) value;
            entries.add(new AbstractMap.SimpleEntry<>(entry.getKey(), ((Number) entry.getValue()).doubleValue()));
        }
        return entries;
    }

    public long getTotalCount() {
        // orElse evaluates counter.getTotal() even when an override exists; the result is cast to
        // Long.
        return (Long)totalOverride.orElse(counter.getTotal());
    }

    @Override
    public StatisticData toData()
    {
        final app.mongo.model.TopValues profile = new app.mongo.model.TopValues();
        copyIdTo(profile);
        profile.topValues.addAll(getTopValues());
        profile.count = getTotalCount();
        return profile;
    }

    @Override
    public boolean merge(StatisticData data) {
        if (!isCompatible(data, app.mongo.model.TopValues.class)) {
            return false;
        }
        final app.mongo.model.TopValues profile = (app.mongo.model.TopValues)data;
        // Clearing first means merged data replaces the cached values instead of adding to them.
        topValues.clear();
        topValues.addAll(profile.topValues);
        totalOverride = Optional.of(profile.count);
        return true;
    }

    @Override
    public void accept(StatisticVisitor visitor)
    {
        visitor.visitProfile(this);
    }
}
