/*
 * Holds an immutable hour, minute and second, built only through the factory method. No range
 * checks are made, so callers supply values in the ranges they need.
 */
package app.task;

/** Absolute value of time: hour, minute, second */
public class ClockTime {

    private final int hour;
    private final int minute;
    private final int second;

    private ClockTime(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    /**
     * The only way to build an instance, since the constructor is private.
     */
    public static ClockTime of(int hour, int minute, int second) {
        return new ClockTime(hour, minute, second);
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

}
