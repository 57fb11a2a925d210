package t3.common.license.registered;

import java.time.LocalDate;
import java.util.EnumSet;

import app.utils.Edition;
import t3.common.license.AppContext;
import t3.common.license.LegacyLicense;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;

/**
 * A licence from a registered, signed licence key: the editions, dates and status the key's
 * legacy licence gives. Subscription and perpetual keys differ in what the dates mean.
 */
public abstract class RegisteredLicense implements AppContext {

    private final LegacyLicense key;

    protected RegisteredLicense(LegacyLicense key) {
        this.key = key;
    }

    /**
     * The licence as read from the key.
     */
    public LegacyLicense getKey() {
        return key;
    }

    @Override
    public String getName() {
        return "REGISTERED";
    }

    @Override
    public String getDisplayName() {
        // Named after the highest edition the key grants, FREE when it grants none.
        return getEdition().getFullAppDisplayString();
    }

    @Override
    public EnumSet<Edition> getEditions() {
        return key.getEditions();
    }

    @Override
    public LicenseStatus getStatus() {
        // Status and editions come from the key on each call; nothing is cached here.
        return key.getStatus();
    }

    @Override
    public LocalDate getExpiryDate() {
        return key.getExpirationDate();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(LicenseVisitor visitor) {
        // Dispatches on the declared type RegisteredLicense, whatever the subclass, so visitors
        // tell subclasses apart inside visit(RegisteredLicense).
        return (T) visitor.visit(this);
    }
}
