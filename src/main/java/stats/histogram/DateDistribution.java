/*
 * Records the distribution of extracted dates across four calendar breakdowns: day of week, month,
 * week of year and hour of day. Each breakdown is a map from a zero-based byte index to a count. A
 * random sample of at most 5000 dates backs the sample and earliest and latest getters. The
 * probability getters divide counts by their totals, toData exports everything as SchemaStats, and
 * merge writes a SchemaStats back into the same maps and list.
 */
package stats.histogram;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.exception.NullArgumentException;

import app.mongo.model.SchemaStats;
import app.mongo.model.StatisticData;

public class DateDistribution extends Statistic {
    private final Map<Byte, Integer> dayOfWeekCounts;
    private final Map<Byte, Integer> monthCounts;
    private final Map<Byte, Integer> weekCounts;
    private final Map<Byte, Integer> hourOfDayCounts;
    private final List<Date> sampledDates;
    private final Random random;
    Function extractor;
    private String title;

    public DateDistribution(int id, Function extractor) {
        super(id);
        this.dayOfWeekCounts = new ConcurrentHashMap<>();
        this.monthCounts = new ConcurrentHashMap<>();
        this.weekCounts = new ConcurrentHashMap<>();
        this.hourOfDayCounts = new ConcurrentHashMap<>();
        this.sampledDates = new ArrayList<>();
        this.random = new Random();

        if (extractor == null) {
            throw new NullArgumentException();
        }

        this.extractor = extractor;
        this.setTitle(null);
    }

    public DateDistribution setTitle(String value) {
        this.title = Optional.ofNullable(value)
                .orElse("Date Distribution");

        return this;
    }

    public String getTitle() {
        return this.title;
    }

    @Override
    public void addValue(Object objVal) {
        Date date = (Date)extractor.apply(objVal);
        // Calendar.getInstance uses the default time zone and locale, so the same instant can land
        // in different hour, day and week buckets on differently configured machines. WEEK_OF_YEAR
        // also depends on the locale's first day of the week.
        Calendar calendar = Calendar.getInstance();
        // Shifting DAY_OF_WEEK and WEEK_OF_YEAR down by one makes every key zero-based: Sunday is
        // 0, weeks run 0 to 52, months run 0 to 11 and hours run 0 to 23.
        calendar.setTime(date);

        // Increment the count of matching entries for days of the week
        this.dayOfWeekCounts.compute((byte) (calendar.get(Calendar.DAY_OF_WEEK) - 1), this::increment);

        // Increment the count of matching entries for months
        this.monthCounts.compute((byte) calendar.get(Calendar.MONTH), this::increment);

        // Increment the count of matching entries for weeks
        this.weekCounts.compute((byte) (calendar.get(Calendar.WEEK_OF_YEAR) - 1), this::increment);

        // Increment the count of matching entries for the 24 hours of a day [0, 23]
        this.hourOfDayCounts.compute((byte) calendar.get(Calendar.HOUR_OF_DAY), this::increment);

        // Sample the date values
        while (this.sampledDates.size() >= 5000) {
            // Evicts random entries until there is room. Once 5000 dates are held, each new date
            // replaces a random one, and a list that merge pushed past the cap is trimmed back to
            // 4999 before the add.
            this.sampledDates.remove(random.nextInt(this.sampledDates.size()));
        }

        this.sampledDates.add(date);
    }

    /**
     * Remapping function for compute: a missing key yields 1, and an existing count is increased
     * by one.
     */
    private Integer increment(Byte key, Integer currentValue) {
        return Optional.ofNullable(currentValue).orElse(0) + 1;
    }

    /**
     * Divides each count by the sum of all counts in the map and keys the result by the index
     * widened to int. For {0:3, 1:1} the total is 4 and the result is {0:0.75, 1:0.25}, and an
     * empty map yields an empty result.
     */
    private Map toProbabilities(Map<Byte, Integer> countMap) {
        // Get the total of the counts
        double totalCount = (double)countMap.entrySet().stream()
            .mapToLong(e -> (int)e.getValue())
            .sum();

        return Map.class.cast(countMap.entrySet().stream()
            // Create a map of the entries to probabilities
            .collect(Collectors.toMap(e -> (int)e.getKey(), e -> (int)e.getValue() / totalCount)));
    }

    public Map getDayOfWeekProbabilities() {
        return this.toProbabilities(this.dayOfWeekCounts);
    }

    public Map getMonthProbabilities() {
        return this.toProbabilities(this.monthCounts);
    }

    public Map getHourOfDayProbabilities() {
        return this.toProbabilities(this.hourOfDayCounts);
    }

    public List getSampledDates() {
        return ImmutableList.copyOf(this.sampledDates);
    }

    public Map getWeekProbabilities() {
        return this.toProbabilities(this.weekCounts);
    }

    /**
     * Only sampled dates are searched, so after eviction the true earliest or latest recorded date
     * may be missing.
     */
    public Optional getEarliestDate() {
        return this.sampledDates.stream().min(Date::compareTo);
    }

    public Optional getLatestDate() {
        return this.sampledDates.stream().max(Date::compareTo);
    }

    @Override
    public StatisticData toData() {
        SchemaStats stats = new SchemaStats();
        super.copyIdTo(stats);
        // The maps go into SchemaStats fields by a fixed pairing that merge reverses: day of week
        // into fieldCounts, hour into fieldTypes, month into fieldValues and week into
        // fieldRanges.
        stats.fieldCounts.putAll(this.dayOfWeekCounts);
        stats.fieldTypes.putAll(this.hourOfDayCounts);
        stats.fieldValues.putAll(this.monthCounts);
        stats.fieldRanges.putAll(this.weekCounts);
        stats.fieldList.addAll(this.sampledDates);

        return stats;
    }

    @Override
    public boolean merge(StatisticData data) {
        // Requires a SchemaStats whose id equals this statistic's id.
        if (!isCompatible(data, SchemaStats.class)) {
            return false;
        }

        SchemaStats stats = (SchemaStats)data;
        // putAll replaces counts for keys present in the data instead of adding to them, and keys
        // held only locally keep their counts.
        this.dayOfWeekCounts.putAll(stats.fieldCounts);
        this.hourOfDayCounts.putAll(stats.fieldTypes);
        this.monthCounts.putAll(stats.fieldValues);
        this.weekCounts.putAll(stats.fieldRanges);
        // Sampled dates are appended, so the list can exceed 5000 until the next addValue trims
        // it.
        this.sampledDates.addAll(stats.fieldList);

        return true;
    }

    @Override
    public void accept(StatisticVisitor visitor) {
        visitor.visitDateDistribution(this);
    }
}
