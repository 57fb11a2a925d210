/*
 * Lists how often a task repeats, each value with the label shown to users. It also registers
 * XStream aliases so that stored XML using any of four element names is read as this enum.
 */
package app.task;

import com.thoughtworks.xstream.XStream;

/** Task schedule frequency */
public enum ScheduleFrequency {

    /** Execute once */
    ONCE("Once"),
    /** Time interval */
    EVERY("Every"),
    /** Daily */
    DAILY("Daily"),
    /** Weekly */
    WEEKLY("Weekly"),
    /** Monthly */
    MONTHLY("Monthly"),
    /** Custom */
    CUSTOM("Custom");

    private final String displayValue;

    ScheduleFrequency(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    /**
     * Maps four alias names onto this enum for XStream, so data written under any of them is read
     * back as a ScheduleFrequency.
     */
    public static void registerConverters(XStream xStream) {
        xStream.aliasType("t3.f.at", ScheduleFrequency.class);
        xStream.aliasType("t3.f.as", ScheduleFrequency.class);
        xStream.aliasType("t3.f.au", ScheduleFrequency.class);
        xStream.aliasType("TaskTime", ScheduleFrequency.class);
    }

}
