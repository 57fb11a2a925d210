package t3.common.license.registered;

import java.util.EnumSet;

import app.utils.Edition;
import t3.common.license.AppContext;
import t3.common.license.LicenseVisitor;

/**
 * A licence from a registered, signed licence key: the editions its key grants. Subscription and
 * perpetual keys differ in how long the licence stays active.
 */
public abstract class RegisteredLicense implements AppContext {

    private final EnumSet<Edition> editions;

    protected RegisteredLicense(EnumSet<Edition> editions) {
        this.editions = editions.isEmpty() ? EnumSet.noneOf(Edition.class) : EnumSet.copyOf(editions);
    }

    @Override
    public String getName() {
        return "REGISTERED";
    }

    @Override
    public String getDisplayName() {
        return getEdition().getFullAppDisplayString();
    }

    @Override
    public EnumSet<Edition> getEditions() {
        return EnumSet.copyOf(editions);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(LicenseVisitor visitor) {
        return (T) visitor.visit(this);
    }
}
