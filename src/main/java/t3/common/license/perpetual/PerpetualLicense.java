package t3.common.license.perpetual;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.EnumSet;

import app.utils.Edition;
import t3.common.license.LicenseStatus;
import t3.common.license.registered.RegisteredLicense;

/**
 * A verified licence without subscription, active until its free upgrade period ends on the
 * valid-until date (UTC), as the legacy licence format reads it.
 */
public class PerpetualLicense extends RegisteredLicense {

    private final LocalDate validUntil;

    public PerpetualLicense(EnumSet<Edition> editions, LocalDate validUntil) {
        super(editions);
        this.validUntil = validUntil;
    }

    public LocalDate getValidUntil() {
        return validUntil;
    }

    @Override
    public LocalDate getExpiryDate() {
        return validUntil;
    }

    public String getLicenseType() {
        return "perpetual";
    }

    public DateTimeFormatter getDateFormatter() {
        return DateTimeFormatter.ofPattern("dd.MM.yyyy");
    }

    /**
     * Versions released after the upgrade period are not covered.
     */
    @Override
    public boolean isUpdateLocked() {
        return LocalDate.now(ZoneOffset.UTC).isAfter(validUntil);
    }

    @Override
    public LicenseStatus getStatus() {
        if (LocalDate.now(ZoneOffset.UTC).isAfter(validUntil)) {
            return LicenseStatus.invalid("Your free upgrade period has expired");
        }
        return LicenseStatus.valid("Active");
    }
}
