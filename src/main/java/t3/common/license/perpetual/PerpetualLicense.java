package t3.common.license.perpetual;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import t3.common.license.LegacyLicense;
import t3.common.licensing.types.SubscriptionLicense;

/**
 * A verified licence without subscription: its free upgrade period ends on the valid-until date
 * (UTC).
 */
public class PerpetualLicense extends SubscriptionLicense {

    public PerpetualLicense(LegacyLicense key) {
        super(key);
    }

    public LocalDate getValidUntil() {
        // The same date RegisteredLicense.getExpiryDate gives; here it ends the upgrade period.
        return getKey().getExpirationDate();
    }

    public String getLicenseType() {
        return "perpetual";
    }

    public DateTimeFormatter getDateFormatter() {
        return getKey().getDateFormatter();
    }

    /**
     * Versions released after the upgrade period are not covered.
     */
    @Override
    public boolean isUpdateLocked() {
        // Compared as UTC dates: on the valid-until day itself updates stay open; from the day
        // after they are locked.
        return LocalDate.now(ZoneOffset.UTC).isAfter(getValidUntil());
    }
}
