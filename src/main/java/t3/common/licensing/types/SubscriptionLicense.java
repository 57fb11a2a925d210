package t3.common.licensing.types;

import java.time.Clock;
import java.time.LocalDate;
import java.util.EnumSet;

import app.utils.Edition;
import t3.common.license.LicenseStatus;
import t3.common.license.registered.RegisteredLicense;

/**
 * A verified subscription licence: active up to and including its expiry date.
 */
public class SubscriptionLicense extends RegisteredLicense {

    private final LocalDate expiryDate;
    private final Clock clock;

    public SubscriptionLicense(EnumSet<Edition> editions, LocalDate expiryDate) {
        this(editions, expiryDate, Clock.systemDefaultZone());
    }

    SubscriptionLicense(EnumSet<Edition> editions, LocalDate expiryDate, Clock clock) {
        super(editions);
        this.expiryDate = expiryDate;
        this.clock = clock;
    }

    @Override
    public LocalDate getExpiryDate() {
        return expiryDate;
    }

    @Override
    public boolean isSubscription() {
        return true;
    }

    /**
     * The expiry day itself is still active.
     */
    @Override
    public LicenseStatus getStatus() {
        if (LocalDate.now(clock).isAfter(expiryDate)) {
            return LicenseStatus.invalid("License expired on " + expiryDate);
        }
        return LicenseStatus.valid("Active");
    }
}
