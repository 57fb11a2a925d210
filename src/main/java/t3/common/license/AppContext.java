package t3.common.license;

/**
 * A licence as the program runs under it, which both edition and licence visitors can visit. A
 * licence overrides one of the two accept methods: the other one hands on to it.
 */
public interface AppContext extends LicenseInfo {

    default Object accept(EditionVisitor visitor) {
        // Visitors that are not LicenseVisitors get null.
        return visitor instanceof LicenseVisitor ? accept((LicenseVisitor) visitor) : null;
    }

    /**
     * Each default calls the other, so a licence that overrides neither recurses until the stack
     * overflows.
     */
    @Override
    @SuppressWarnings("unchecked")
    default <T> T accept(LicenseVisitor visitor) {
        return (T) accept((EditionVisitor) visitor);
    }

    /**
     * A licence that is not active leaves the program read-only.
     */
    default boolean isReadOnly() {
        return !isActive();
    }

    /**
     * The name of the highest edition the licence grants, as shown to users.
     */
    default String getEditionName() {
        return getEdition().displayString();
    }

    /**
     * True when the user may be asked the satisfaction survey: only under an active licence.
     */
    default boolean isSurveyEnabled() {
        // True only while the status is active.
        return isLicensed();
    }

    /**
     * True when the licence does not cover installing newer versions.
     */
    default boolean isUpdateLocked() {
        // Licences that do not override this may always install newer versions.
        return false;
    }
}
