/*
 * Base for cron-style fields that test whether one component of a ZonedDateTime matches a text
 * pattern. The pattern is a comma list of items, each a single value, a from-to range or *,
 * optionally followed by a /interval of 1 to 99. The constructor checks the whole text, turns each
 * item into a predicate and stores them. matches is true when any item accepts the time.
 * Subclasses supply valueAt to read the current component and to convert a pattern token to a
 * number, and may override intervalPredicate.
 */
package app.task;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CronPattern {

    private static Pattern fullPattern = Pattern
        .compile("^([A-Za-z0-9]+(\\-[A-Za-z0-9]+)?|\\*)(/[1-9][0-9]?)?(,([A-Za-z0-9]+(\\-[A-Za-z0-9]+)?|\\*)"
            + "(/[1-9][0-9]?)?)*$");
    private static Pattern rangePattern = Pattern
        .compile("^((?<from>[A-Za-z0-9]+)(\\-(?<to>[A-Za-z0-9]+))?|\\*)(/(?<interval>[1-9][0-9]?))?$");

    private final String pattern;
    private final List<Predicate<ZonedDateTime>> predicates = new ArrayList<>();

    protected CronPattern(String pattern) {
        this.pattern = pattern;
        // An empty pattern leaves no predicates, so matches returns false for every time.
        if (pattern.isEmpty()) {
            return;
        }
        if (!fullPattern.matcher(pattern).matches()) {
            throw new IllegalArgumentException("invalid pattern: \"" + pattern + "\"");
        }
        String[] values = pattern.split(",");
        for (String value : values) {
            Predicate predicate = toPredicate(value);
            // Running each predicate once now makes any exception from resolving its tokens happen
            // at construction instead of at the first match.
            predicate.test(ZonedDateTime.now());
            predicates.add(predicate);
        }
    }

    public String getPattern() {
        return pattern;
    }

    private Predicate toPredicate(String pattern) {
        Matcher matcher = rangePattern.matcher(pattern);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("invalid range: \"" + pattern + "\"");
        }
        String from = matcher.group("from");
        String to = matcher.group("to");
        String interval = matcher.group("interval");
        // "*" has no from group, so the field test accepts everything.
        Predicate fieldPredicate = from == null ? v -> true : fieldPredicate(from, to);
        // Any /interval calls intervalPredicate, which throws in this base class, so intervals
        // work only where a subclass overrides it.
        Predicate intervalPredicate = interval == null ? v -> true : intervalPredicate(from, interval);
        return v -> fieldPredicate.test(v) && intervalPredicate.test(v);
    }

    protected Predicate fieldPredicate(String from, String to) {
        if (to == null) {
            return (Predicate<ZonedDateTime>) v -> valueAt(v) == valueAt(v, from);
        }
        return (Predicate<ZonedDateTime>) v -> {
            int current = valueAt(v);
            int valueFrom = valueAt(v, from);
            int valueTo = valueAt(v, to);
            // A range whose start is above its end wraps round. For example, from 22 to 2 accepts
            // 23 and 1 but not 12.
            return valueFrom <= valueTo ? valueFrom <= current && current <= valueTo
                : valueFrom <= current || current <= valueTo;
        };
    }

    protected Predicate intervalPredicate(String from, String interval) {
        throw new IllegalArgumentException("interval is not supported");
    }

    protected abstract int valueAt(ZonedDateTime zonedDateTime);

    protected abstract int valueAt(ZonedDateTime zonedDateTime, String pattern);

    public boolean matches(ZonedDateTime datetime) {
        return predicates.stream().anyMatch(v -> v.test(datetime));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Equal only for the same subclass with the same pattern text, so "1,2" and "2,1" differ.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CronPattern that = (CronPattern) o;
        return pattern.equals(that.pattern);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pattern);
    }

}
