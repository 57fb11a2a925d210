package t3.common.license;

import java.util.EnumSet;

import app.utils.Edition;

/**
 * The Community licence: the ROBO edition, licensed without end.
 */
public final class RoboLicense implements AppContext {

    @Override
    public String getName() {
        return "ROBO_LICENSE";
    }

    @Override
    public String getDisplayName() {
        return Edition.ROBO.getFullAppDisplayString();
    }

    @Override
    public LicenseStatus getStatus() {
        // Always licensed: no date or key is checked, so this status never changes.
        return LicenseStatus.licensed(getDisplayName() + " License.");
    }

    @Override
    public EnumSet<Edition> getEditions() {
        return EnumSet.of(Edition.ROBO);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(LicenseVisitor visitor) {
        // The visitor is raw, so visit returns Object; the unchecked cast hands it back as the
        // caller's T.
        return (T) visitor.visit(this);
    }
}
