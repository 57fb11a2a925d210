package t3.common.licensing;

import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.EnumSet;

import app.utils.Edition;
import t3.common.license.AppContext;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;

/**
 * A full-product trial that the licence manager granted: from its start up to and including its
 * expiration date. It is the first trial, a renewed one or a reactivated one.
 */
public final class TrialLicense implements AppContext {

    /**
     * Which trial this is.
     */
    public enum Kind {
        INITIAL, RENEWED, REACTIVATED
    }

    private final Instant startDate;
    private final LocalDate expirationDate;
    private final Kind kind;
    private final boolean deactivated;
    private final Clock clock;

    public TrialLicense(Instant startDate, LocalDate expirationDate, Kind kind, boolean deactivated) {
        this(startDate, expirationDate, kind, deactivated, Clock.systemDefaultZone());
    }

    /**
     * Package-private so a fixed Clock can pin today's date; the public constructor uses the
     * system clock in its default zone.
     */
    TrialLicense(Instant startDate, LocalDate expirationDate, Kind kind, boolean deactivated, Clock clock) {
        this.startDate = startDate;
        this.expirationDate = expirationDate;
        this.kind = kind;
        this.deactivated = deactivated;
        this.clock = clock;
    }

    /**
     * The user switched the trial off before it ended.
     */
    public boolean isDeactivated() {
        return deactivated;
    }

    public boolean isEnded() {
        // Ended once no days are left, whatever the deactivation flag says.
        return getDaysLeft() == 0;
    }

    public Instant getStartDate() {
        return startDate;
    }

    public LocalDate getExpirationDate() {
        return expirationDate;
    }

    @Override
    public LocalDate getExpiryDate() {
        return expirationDate;
    }

    public boolean isInitial() {
        return kind == Kind.INITIAL;
    }

    public boolean isRenewed() {
        return kind == Kind.RENEWED;
    }

    public boolean isReactivated() {
        return kind == Kind.REACTIVATED;
    }

    public boolean isInitialTrial() {
        return isInitial();
    }

    public boolean isRenewedTrial() {
        return isRenewed();
    }

    public boolean isReactivatedTrial() {
        return isReactivated();
    }

    public boolean isTrial() {
        return true;
    }

    @Override
    public boolean isTrialLicense() {
        return true;
    }

    /**
     * Length of the trial in days, both ends counted.
     */
    public int getTrialDays() {
        // The start instant becomes a date in the clock's zone; start 1 March and expiry 14 March
        // give 13 + 1 = 14 days.
        return (int) ChronoUnit.DAYS.between(startDate.atZone(clock.getZone()).toLocalDate(), expirationDate) + 1;
    }

    /**
     * Days from today up to the expiration date, the expiration day counted; 0 once it passed.
     */
    public int getDaysLeft() {
        // On the expiration day this gives 1; from the day after, 0 and never below.
        long days = ChronoUnit.DAYS.between(LocalDate.now(clock), expirationDate) + 1;
        return (int) Math.max(0, days);
    }

    @Override
    public String getName() {
        return "TRIAL";
    }

    @Override
    public String getDisplayName() {
        return "Full Product Trial";
    }

    @Override
    public LicenseStatus getStatus() {
        // Deactivation is checked first, so a deactivated trial reads that way even with days
        // left.
        if (deactivated) {
            return LicenseStatus.invalid("Trial deactivated");
        }
        if (getDaysLeft() == 0) {
            return LicenseStatus.invalid("Trial ended on " + expirationDate);
        }
        // Titles read like "5 days left", and "1 days left" on the last day.
        return LicenseStatus.valid(getDaysLeft() + " days left");
    }

    @Override
    public EnumSet<Edition> getEditions() {
        // A trial grants ENTERPRISE alone, so getEdition gives ENTERPRISE, while isPaidLicense
        // stays false because isTrial is true.
        return EnumSet.of(Edition.ENTERPRISE);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(LicenseVisitor visitor) {
        return (T) visitor.visit(this);
    }

    /**
     * The last day of the trial.
     */
    public LocalDate getEndDate() {
        return expirationDate;
    }

    /**
     * A renewed trial runs longer than the first.
     */
    public boolean isExtended() {
        // The same test as isRenewed.
        return kind == Kind.RENEWED;
    }
}
