package app.task;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * When a task runs: a rule on the date and time in a time zone. A scheduler asks it, minute by
 * minute, whether the task is due ({@link #matches(ZonedDateTime)}).
 */
public abstract class Schedule {

    /**
     * HH gives the 24-hour clock, 00 to 23.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm");

    private final ZoneId zone;

    protected Schedule(ZoneId zone) {
        // A null zone becomes the system zone at construction. toMap saves its ID, so a later
        // change of the system zone doesn't move the schedule.
        this.zone = zone == null ? ZoneId.systemDefault() : zone;
    }

    /**
     * @return The schedule saved by {@link #toMap()}, {@code null} for an unknown type
     */
    public static Schedule fromMap(Map map) {
        // No saved schedule means the task loads unscheduled.
        if (map == null) {
            return null;
        }
        Object zoneId = map.get("zone");
        // ZoneId.of throws on an unknown zone ID.
        ZoneId zone = zoneId == null ? ZoneId.systemDefault() : ZoneId.of(String.valueOf(zoneId));
        // Only recurring schedules are read. Any other type gives null, and the task loads
        // unscheduled.
        if (RecurringSchedule.RECURRING_TYPE.equals(map.get("type"))) {
            return new RecurringSchedule(zone, map);
        }
        return null;
    }

    public ZoneId getZone() {
        return zone;
    }

    /**
     * @return The zone as the user reads it, e.g. "Central European Time"
     */
    protected String getZoneLabel() {
        // The label follows the default locale, so it can differ between machines.
        return zone.getDisplayName(TextStyle.FULL, Locale.getDefault());
    }

    /**
     * @return The time of day of the given instant in this schedule's zone, e.g. "09:30 (UTC)"
     */
    protected String formatTime(Instant instant) {
        return TIME_FORMAT.format(instant.atZone(zone)) + " (" + getZoneLabel() + ")";
    }

    /**
     * @return {@code true} if the task is due at the given minute
     */
    public abstract boolean matches(ZonedDateTime dateTime);

    /**
     * @return {@code true} if the task is due at the given instant, taken in this schedule's zone
     */
    public boolean isDue(Instant instant) {
        // The instant is converted to the schedule's zone first, so one instant can be due in one
        // zone and not in another.
        return matches(instant.atZone(zone));
    }

    /**
     * @return The word put before {@link #describe()}, e.g. "every"
     */
    public abstract String getFrequencyWord();

    /**
     * @return The schedule in words
     */
    public abstract String describe();

    /**
     * @return The schedule's settings by name, as the task details show them
     */
    public abstract Map getDetails();

    /**
     * @return The schedule as a map, read back by {@link #fromMap(Map)}
     */
    public Map toMap() {
        Map map = new HashMap();
        // fromMap needs a "type" entry as well, so subclasses must add one to this map.
        map.put("zone", zone.getId());
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Schedules of different classes are never equal, even with the same zone.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return zone.equals(((Schedule) o).zone);
    }

    @Override
    public int hashCode() {
        return Objects.hash(zone);
    }
}
