package t3.common.license;

import java.util.EnumSet;

import app.utils.Edition;

/**
 * The state without a licence: nothing is granted, and the status is invalid. Marked tampered
 * when a licence was found altered.
 */
public final class TamperState implements AppContext {

    private final boolean tampered;

    public TamperState(boolean tampered) {
        this.tampered = tampered;
    }

    /**
     * Untampered: the status title reads "No license" rather than the tampering message.
     */
    public static TamperState none() {
        return new TamperState(false);
    }

    public boolean isTampered() {
        return tampered;
    }

    @Override
    public boolean isNone() {
        // The one state shown here that reports none; other licences keep License's false.
        return true;
    }

    @Override
    public String getName() {
        return "NONE";
    }

    @Override
    public String getDisplayName() {
        return "No license";
    }

    @Override
    public LicenseStatus getStatus() {
        return LicenseStatus.invalid(tampered ? "License was tampered with" : "No license");
    }

    @Override
    public EnumSet<Edition> getEditions() {
        // Empty, so AppContext.getEdition falls back to FREE for this state.
        return EnumSet.noneOf(Edition.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(LicenseVisitor visitor) {
        return (T) visitor.visit(this);
    }
}
