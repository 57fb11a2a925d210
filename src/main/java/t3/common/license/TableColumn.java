package t3.common.license;

import java.time.Clock;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Optional;

import app.utils.Edition;

/**
 * Where a legacy licence key is checked: the edition the key must grant, if any, and the clock
 * its dates are compared with.
 */
public final class TableColumn {

    /**
     * The current time, in UTC and on the local clock.
     */
    public static final class TimeProvider {

        private final Clock clock;

        TimeProvider(Clock clock) {
            this.clock = clock;
        }

        public Instant getUtcNow() {
            return clock.instant();
        }

        public LocalDateTime getLocalNow() {
            // Uses the clock's zone, so local and UTC time can give different dates near midnight.
            return LocalDateTime.now(clock);
        }
    }

    private final Edition requiredEdition;
    private final TimeProvider timeProvider;

    /**
     * A null edition means none is required; a fixed Clock makes the key's date checks repeatable.
     */
    public TableColumn(Edition requiredEdition, Clock clock) {
        this.requiredEdition = requiredEdition;
        this.timeProvider = new TimeProvider(clock);
    }

    public Optional<Edition> getRequiredEdition() {
        return Optional.ofNullable(requiredEdition);
    }

    public TimeProvider getTimeProvider() {
        return timeProvider;
    }
}
