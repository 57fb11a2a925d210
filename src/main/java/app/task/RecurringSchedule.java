package app.task;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import t3.utils.time.TimeUtils;

public final class RecurringSchedule extends Schedule {
    /**
     * Not null after construction, because a null argument becomes DAILY or CUSTOM.
     */
    private final ScheduleFrequency taskTime;
    private final CronPattern daysOfMonth;
    private final CronPattern daysOfWeek;
    private final CronPattern hourField;
    private final CronPattern minuteField;
    private final ZonedDateTime startsFrom;
    private final ZonedDateTime endsAt;

    private final String dailyStartTime;
    private final String dailyEndTime;

    private final Integer minuteStep;
    private final Integer hourStep;
    private final Integer dailyStartMinutes;
    private final Integer dailyEndMinutes;

    /**
     * Start as epoch seconds, taken from the startsFrom argument; step matching counts from it.
     */
    private final Long startEpochSeconds;

    public RecurringSchedule(ZoneId id, ScheduleFrequency taskTime, String daysOfMonth, String daysOfWeek, String hour, String minute, ZonedDateTime startsFrom, ZonedDateTime endsAt, String dailyStartTime, String dailyEndTime) {
        super(id);

        if (null != taskTime) {
            // matches accepts a day when either day field matches, so MONTHLY turns a "*" weekday
            // field, and WEEKLY a "*" day-of-month field, into an empty pattern.
            if (taskTime == ScheduleFrequency.MONTHLY && daysOfWeek.equals("*")) {
                daysOfWeek = "";
            } else if (taskTime == ScheduleFrequency.WEEKLY && daysOfMonth.equals("*")) {
                daysOfMonth = "";
            }
        }

        // Without a frequency, "*" days mean DAILY and anything else means CUSTOM.
        if (null == taskTime && daysOfMonth.equals("*")) {
            this.taskTime = ScheduleFrequency.DAILY;
        } else if (null == taskTime) {
            this.taskTime = ScheduleFrequency.CUSTOM;
        } else {
            this.taskTime = taskTime;
        }

        this.daysOfMonth = new DayOfMonthField(daysOfMonth);
        this.daysOfWeek = new DayOfWeekField(daysOfWeek);

        // isStepped reads the frequency set above, so this step must follow it.
        if (isStepped()) {
            if (hour.matches("\\*/.*")) {
                this.hourField = null;
                this.minuteField = new MinuteField(minute);
                this.hourStep = Integer.parseInt(hour.substring(2));
                this.minuteStep = null;
            } else if (minute.matches("\\*/.*")) {
                this.hourField = new HourField(hour);
                this.minuteField = null;
                this.hourStep = null;
                this.minuteStep = Integer.parseInt(minute.substring(2));
            } else {
                this.hourField = new HourField(hour);
                this.minuteField = new MinuteField(minute);

                this.hourStep = null;
                this.minuteStep = null;
            }
        } else {
            this.hourField = new HourField(hour);
            this.minuteField = new MinuteField(minute);

            this.hourStep = null;
            this.minuteStep = null;
        }


        // With no frequency given, the start is today at midnight in the schedule's zone, moved to
        // the given hour and minute; each is parsed as a plain number and defaults to 00 when
        // null.
        if (null == taskTime) {
            this.startsFrom = TimeUtils.fromInstant(Instant.now().atZone(id).truncatedTo(ChronoUnit.DAYS).withHour(Integer.parseInt(null != hour ? hour : "00")).withMinute(Integer.parseInt(null != minute ? minute : "00")).toInstant(), id.getId());
        } else {
            this.startsFrom = startsFrom;
        }

        this.endsAt = endsAt;

        this.dailyStartTime = dailyStartTime;
        this.dailyEndTime = dailyEndTime;

        // Times are read as HH:mm, e.g. "08:30" gives 8 * 60 + 30 = 510 minutes after midnight;
        // both must be present, or neither window bound is kept.
        if (null != dailyStartTime && null != dailyEndTime) {
            this.dailyStartMinutes = Integer.parseInt(dailyStartTime.substring(0, 2)) * 60 + Integer.parseInt(dailyStartTime.substring(3));
            this.dailyEndMinutes = Integer.parseInt(dailyEndTime.substring(0, 2)) * 60 + Integer.parseInt(dailyEndTime.substring(3));
        } else {
            dailyStartMinutes = null;
            dailyEndMinutes = null;
        }

        if (null != startsFrom) {
            this.startEpochSeconds = startsFrom.toEpochSecond();
        } else {
            this.startEpochSeconds = null;
        }
    }

    /**
     * Reads the keys written by toMap; startsFrom and endsAt must already be ZonedDateTime values.
     */
    RecurringSchedule(ZoneId id, Map map) {
        this(id, parseTaskTime(map), (String)map.get("dayOfMonth"), (String)map.get("dayOfWeek"), (String)map.get("hour"), (String)map.get("minute"), (ZonedDateTime)map.get("startsFrom"), (ZonedDateTime)map.get("endsAt"), (String)map.get("dailyStartTime"), (String)map.get("dailyEndTime"));
    }

    /**
     * Accepts either the enum name, as toMap writes it, or an enum value; an unknown name throws
     * IllegalArgumentException.
     */
    private static ScheduleFrequency parseTaskTime(Map map) {
        Object o = map.get("taskTime");

        if (o instanceof String) {
            return ScheduleFrequency.valueOf((String)o);
        } else {
            return (ScheduleFrequency) map.get("taskTime");
        }
    }

    public CronPattern getDaysOfMonth() {
        return daysOfMonth;
    }

    public CronPattern getDaysOfWeek() {
        return daysOfWeek;
    }

    public CronPattern getHourField() {
        return hourField;
    }

    public String getHour() {
        if (isStepped() && null != hourStep) {
            return "*/" + hourStep;
        } else {
            return this.getHourField().getPattern();
        }
    }

    public CronPattern getMinuteField() {
        return minuteField;
    }

    public String getMinute() {
        if (isStepped() && (null != minuteStep)) {
            return "*/" + minuteStep;
        } else {
            return this.getMinuteField().getPattern();
        }
    }

    public ZonedDateTime getStartsFrom() {
        return startsFrom;
    }

    public String getStartsFromText() {
        return null != startsFrom ? TimeUtils.format(startsFrom, true) : null;
    }

    public ZonedDateTime getEndsAt() {
        return endsAt;
    }

    public String getEndsAtText() {
        return null != endsAt ? TimeUtils.format(endsAt, true) : null;
    }

    public ScheduleFrequency getTaskTime() {
        return taskTime;
    }

    public String getDailyStartTime() {
        return dailyStartTime;
    }

    public String getDailyEndTime() {
        return dailyEndTime;
    }

    /**
     * Null for any value gives false. Only minutes between start and end, both inclusive, count.
     * E.g. with 08:00-17:00 (480-1020): 300 is false, 600 is true, 1100 is
     * false.
     */
    public boolean isWithinDailyWindow(Integer totalMinutes) {
        if (null == dailyStartMinutes || null == dailyEndMinutes || null == totalMinutes) {
            return false;
        } else {
            return dailyStartMinutes <= totalMinutes && dailyEndMinutes >= totalMinutes;
        }
    }

    /**
     * Display map whose hour and minute entries show the step form where one applies.
     */
    @Override
    public Map getDetails() {
        Map map = new HashMap();

        map.put("TaskTime", this.getTaskTime().getDisplayValue());
        map.put("DaysOfMonth", this.getDaysOfMonth().getPattern());
        map.put("DaysOfWeek", this.getDaysOfWeek().getPattern());
        map.put("Hour", this.getHour());
        map.put("Minute", this.getMinute());
        map.put("StartsFrom", this.getStartsFromText());
        map.put("EndsAt", this.getEndsAtText());
        map.put("dailyStartTime", this.getDailyStartTime());
        map.put("dailyEndTime", this.getDailyEndTime());

        return map;
    }

    @Override
    public String getFrequencyWord() {
        return "every";
    }

    @Override
    public String describe() {
        String start = "";
        String end = "";

        String what;
        String time;

        // The first part names the days: "day" for DAILY and for stepped EVERY schedules, weekday
        // names for WEEKLY, and ordinal days plus weekdays for the rest. An EVERY schedule without
        // a step, or a day set that yields no names, makes the whole description empty.
        if ((null == taskTime && this.daysOfMonth.getPattern().equals("*")) || taskTime == ScheduleFrequency.DAILY) {
            what = "day";
        } else if (taskTime == ScheduleFrequency.EVERY) {
            if (this.getHour().startsWith("*/") || this.getMinute().startsWith("*/")) {
                what = "day";
            } else {
                return "";
            }
        } else if (taskTime == ScheduleFrequency.WEEKLY) {
            // Tokens are weekday numbers 1 to 7, and any token not in DAY_NAMES is dropped, e.g.
            // "1,5,x" gives "Mon, Fri".
            String dayNames = Arrays.stream(this.daysOfWeek.getPattern().split(",")).filter(DAY_NAMES::containsKey).map(day -> (String) DAY_NAMES.get(day)).collect(Collectors.joining(", "));

            if (dayNames.isEmpty()) {
                return "";
            } else {
                what = dayNames;
            }
        } else {

            // Each day token gets its suffix, so "1,22,Last" becomes "1st, 22nd, last day" after
            // lower-casing; an empty pattern splits into one empty token, which maps to "" and so
            // counts as no days.
            String dayNames = Arrays.stream(this.daysOfMonth.getPattern().split(",")).map(RecurringSchedule::ordinalSuffix).collect(Collectors.joining(", "));
            String weekDays = Arrays.stream(this.daysOfWeek.getPattern().split(",")).filter(DAY_NAMES::containsKey).map(day -> (String) DAY_NAMES.get(day)).collect(Collectors.joining(", "));

            if (!dayNames.isEmpty() && !weekDays.isEmpty()) {
                what = String.format("month on the %s and %s", dayNames.toLowerCase(), weekDays);
            } else if (!dayNames.isEmpty()) {
                what = String.format("month on the %s", dayNames.toLowerCase());
            } else if (!weekDays.isEmpty()) {
                what = weekDays;
            } else {
                return "";
            }
        }


        // Stepped times mention the daily window only for CUSTOM schedules with both bounds. A
        // fixed time is shown as today's date at that hour and minute in the zone. A pattern that
        // is not a single number, such as "1,13", falls back to the raw "hour:minute (zone)" text.
        try {
            if (isCustomWindow() && this.getHour().startsWith("*/")) {
                time = String.format("every %s Hour(s) from %s to %s (%s)", this.getHour().substring(2), this.getDailyStartTime(), this.getDailyEndTime(), getZoneLabel());
            } else if (isCustomWindow() && this.getMinute().startsWith("*/")) {
                time = String.format("every %s Minute(s) from %s to %s (%s)", this.getMinute().substring(2), this.getDailyStartTime(), this.getDailyEndTime(), getZoneLabel());
            } else if (this.getHour().startsWith("*/")) {
                time = String.format("every %s Hour(s) (%s)", this.getHour().substring(2), getZoneLabel());
            } else if (this.getMinute().startsWith("*/")) {
                time = String.format("every %s Minute(s) (%s)", this.getMinute().substring(2), getZoneLabel());
            } else {
                time = formatTime(Instant.now().atZone(getZone()).withHour(Integer.parseInt(this.getHour())).withMinute(Integer.parseInt(this.getMinute())).truncatedTo(ChronoUnit.MINUTES).toInstant());
            }
        } catch (NumberFormatException e) {
            time = String.format("%s:%s (%s)", this.getHour(), this.getMinute(), getZoneLabel());
        }

        // A CUSTOM schedule without a start has no description.
        if (null == startsFrom && taskTime == ScheduleFrequency.CUSTOM) {
            return "";
        }

        if (null != startsFrom) {
            start = TimeUtils.format(startsFrom, false);
            // Only EVERY schedules add the time of day, here and for the end; other frequencies
            // show the date alone.
            if (taskTime == ScheduleFrequency.EVERY) {
                start = start + " at " + formatTime(Instant.now().atZone(getZone()).withHour(startsFrom.getHour()).withMinute(startsFrom.getMinute()).truncatedTo(ChronoUnit.MINUTES).toInstant());
            }
        }
        if (null != endsAt) {
            end = TimeUtils.format(endsAt, false);
            if (taskTime == ScheduleFrequency.EVERY) {
                end = end + " at " + formatTime(Instant.now().atZone(getZone()).withHour(endsAt.getHour()).withMinute(endsAt.getMinute()).truncatedTo(ChronoUnit.MINUTES).toInstant());
            }
        }

        String startCondition = null != startsFrom ? "on " + start : "today";
        String endCondition = null != endsAt ? "stop on " + end : "never end";

        // A start dated today reads as "today", except for EVERY and CUSTOM, which keep the date.
        if (start.equals(TimeUtils.format(ZonedDateTime.now(), false)) && taskTime != ScheduleFrequency.EVERY && taskTime != ScheduleFrequency.CUSTOM) {
            startCondition = "today";
        }

        return String.format("%s at %s. It will start %s and it will %s.", what, time, startCondition, endCondition);
    }

    /**
     * The window applies only to CUSTOM schedules that have both daily bounds.
     */
    public boolean isCustomWindow() {
        return taskTime == ScheduleFrequency.CUSTOM && null != dailyStartTime && null != dailyEndTime;
    }

    public boolean isStepped() {
        return taskTime == ScheduleFrequency.CUSTOM || taskTime == ScheduleFrequency.EVERY;
    }

    @Override
    public String toString() {
        return String.format("every %s", describe());
    }

    /**
     * Weekday numbers 1 to 7 map to Mon through Sun for describe.
     */
    private static final Map DAY_NAMES = new ImmutableMap.Builder().put("1", "Mon").put("2", "Tue").put("3", "Wed").put("4", "Thu").put("5", "Fri").put("6", "Sat").put("7", "Sun").build();
    public static final String RECURRING_TYPE = "recurring";

    /**
     * Numbers whose tens digit is 1 take "th", so "12" gives "12th" while "21" gives "21st"; a
     * token ending in 't', such as "Last", becomes "Last day".
     */
    private static String ordinalSuffix(String n) {
        if (Strings.isNullOrEmpty(n)) {
            return "";
        }
        if (n.length() > 1 && n.charAt(n.length() - 2) == '1') {
            return n + "th";
        }
        switch (n.charAt(n.length() - 1)) {
            case '1':
                return n + "st";
            case '2':
                return n + "nd";
            case '3':
                return n + "rd";
            case 't':
                return n + " day";
            default:
                return n + "th";
        }
    }

    /**
     * Missing bounds count as ordered; an equal start and end give false.
     */
    public boolean isStartBeforeEnd() {
        if (null == startsFrom || null == endsAt) {
            return true;
        } else if (startsFrom.isBefore(endsAt)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean matches(ZonedDateTime actual) {
        boolean hours = false;
        boolean minutes = false;
        // A stepped hour or minute replaces the field checks. Inside a custom window, with both
        // bounds inclusive, the minutes since the window start must be a multiple of the step.
        // E.g. 08:00-17:00 with a minute step of 15 accepts 08:45 (45 % 15 = 0) but not 08:50, and
        // an hour step of 2 becomes 120 minutes. Without a window, the step counts from the start
        // instant.
        if (this.getMinute().startsWith("*/") || this.getHour().startsWith("*/")) {
            if (isCustomWindow()) {
                int totalMinutes = actual.getHour() * 60 + actual.getMinute();
                if (totalMinutes >= dailyStartMinutes && totalMinutes <= dailyEndMinutes) {
                    Integer step;
                    if (null != hourStep) {
                        step = hourStep * 60;
                    } else {
                        step = minuteStep;
                    }

                    int differenceFromStart = totalMinutes - dailyStartMinutes;
                    if (differenceFromStart % step == 0) {
                        hours = true;
                        minutes = true;
                    }
                }
            } else if (this.matchesStepFromStart(actual.toEpochSecond())) {
                hours = true;
                minutes = true;
            }

        } else {
            hours = hourField.matches(actual);
            minutes = minuteField.matches(actual);
        }

        // Start and end bounds are inclusive and compared by instant.
        boolean afterStart = false;
        boolean beforeEnd = false;

        if (null != startsFrom) {
            afterStart = (actual.toEpochSecond() == startsFrom.toEpochSecond()) || actual.isAfter(startsFrom);
        } else {
            afterStart = true;
        }

        if (null != endsAt) {
            beforeEnd = (actual.toEpochSecond() == endsAt.toEpochSecond()) || actual.isBefore(endsAt);
        } else {
            beforeEnd = true;
        }

        return (daysOfMonth.matches(actual) || daysOfWeek.matches(actual)) && hours && minutes && afterStart && beforeEnd;
    }

    /**
     * A minute equal to the start epoch second matches; other minutes match when their distance
     * from the start is a whole number of steps. E.g. with a start of 10:00 and an hour step of 2,
     * 14:00:30 is truncated to 14:00 and accepted, since 14400 % 7200 = 0. Without a start it
     * returns false, and without a step only the start minute matches.
     */
    public boolean matchesStepFromStart(Long epochSeconds) {
        if (null == startEpochSeconds || null == epochSeconds) {
            return false;
        }

        // drop the seconds so the timestamp falls on a whole minute
        Long timestamp = epochSeconds - epochSeconds % (long) 60;

        if (timestamp.longValue() == startEpochSeconds.longValue()) {
            return true;
        } else {
            if (null != hourStep) {
                return (timestamp - startEpochSeconds) % (long) (hourStep * 60 * 60) == 0;
            } else if (null != minuteStep) {
                return (timestamp - startEpochSeconds) % (long) (minuteStep * 60) == 0;
            } else {
                return false;
            }
        }
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("taskTime", taskTime.name());
        map.put("type", RECURRING_TYPE);
        map.put("dayOfMonth", daysOfMonth.getPattern());
        map.put("dayOfWeek", daysOfWeek.getPattern());
        map.put("hour", this.getHour());
        map.put("minute", this.getMinute());
        map.put("startsFrom", startsFrom);
        map.put("endsAt", endsAt);
        map.put("dailyStartTime", dailyStartTime);
        map.put("dailyEndTime", dailyEndTime);
        return map;
    }

    /**
     * Hour and minute fields, steps and both bounds are compared; null on both sides counts as
     * equal. The daily window is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        RecurringSchedule pattern = (RecurringSchedule) o;
        return taskTime == pattern.taskTime && daysOfMonth.equals(pattern.daysOfMonth) && daysOfWeek.equals(pattern.daysOfWeek) && Objects.equals(hourField, pattern.hourField) && Objects.equals(minuteField, pattern.minuteField) && Objects.equals(hourStep, pattern.hourStep) && Objects.equals(minuteStep, pattern.minuteStep) && (null == startsFrom ? null == pattern.startsFrom : null != pattern.startsFrom && startsFrom.isEqual(pattern.startsFrom)) && (null == endsAt ? null == pattern.endsAt : null != pattern.endsAt && endsAt.isEqual(pattern.endsAt));
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), taskTime, daysOfMonth, daysOfWeek, hourField, minuteField, startsFrom, endsAt);
    }
}
