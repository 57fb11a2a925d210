package t3.common.license;

import java.util.EnumSet;

import app.utils.Edition;

/**
 * A licence of a kind this version does not know, as a newer portal may send: its name is kept,
 * it grants nothing and its status is unknown.
 */
public final class FloatingWindow implements AppContext {

    private final String name;

    public FloatingWindow(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return "Unknown license (" + name + ")";
    }

    @Override
    public LicenseStatus getStatus() {
        // Unknown status is not active, so this licence never counts as licensed.
        return LicenseStatus.unknown();
    }

    @Override
    public EnumSet<Edition> getEditions() {
        // Empty, so isFree, isBasic, isPro and hasFeature are all false, and getProduct gives
        // STUDIO.
        return EnumSet.noneOf(Edition.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(LicenseVisitor visitor) {
        // Needs a visit overload for FloatingWindow on LicenseVisitor.
        return (T) visitor.visit(this);
    }
}
