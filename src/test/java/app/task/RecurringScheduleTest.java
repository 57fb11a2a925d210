package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;

/**
 * A weekly task schedule is due at its days and time only, and reads back from its saved map.
 */
class RecurringScheduleTest {

    private static final ZoneId UTC = ZoneId.of("UTC");

    @Test
    void weeklyScheduleIsDueOnItsDaysAndTimeAndSurvivesSaving() {
        ZonedDateTime start = ZonedDateTime.of(2026, 1, 1, 0, 0, 0, 0, UTC);
        ZonedDateTime end = ZonedDateTime.of(2026, 12, 31, 0, 0, 0, 0, UTC);
        // Mondays and Wednesdays at 09:30
        RecurringSchedule schedule = new RecurringSchedule(UTC, ScheduleFrequency.WEEKLY, "*", "1,3", "9", "30",
                start, end, null, null);

        assertTrue(schedule.matches(ZonedDateTime.of(2026, 3, 2, 9, 30, 0, 0, UTC)));  // Monday
        assertTrue(schedule.matches(ZonedDateTime.of(2026, 3, 4, 9, 30, 0, 0, UTC)));  // Wednesday
        assertFalse(schedule.matches(ZonedDateTime.of(2026, 3, 3, 9, 30, 0, 0, UTC))); // Tuesday
        assertFalse(schedule.matches(ZonedDateTime.of(2026, 3, 2, 9, 31, 0, 0, UTC))); // wrong minute
        assertFalse(schedule.matches(ZonedDateTime.of(2027, 3, 1, 9, 30, 0, 0, UTC))); // after the end

        assertEquals(schedule, Schedule.fromMap(schedule.toMap()));
    }

    @Test
    void scheduleWithoutEndEqualsItsSavedCopy() {
        RecurringSchedule schedule = new RecurringSchedule(UTC, ScheduleFrequency.DAILY, "*", "", "9", "30",
                ZonedDateTime.of(2026, 1, 1, 0, 0, 0, 0, UTC), null, null, null);

        assertEquals(schedule, Schedule.fromMap(schedule.toMap()));
    }
}
