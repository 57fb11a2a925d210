package t3.common.license;

import java.time.LocalDate;
import java.util.EnumSet;

import app.utils.AppFeature;
import app.utils.Edition;
import t3.common.licensing.AppContext;

/**
 * A licence as the program shows and checks it: its editions, display texts and kind, which a
 * {@link LicenseVisitor} tells apart.
 */
public interface LicenseInfo extends AppContext {

    String getDisplayName();

    /**
     * Dispatches to the visitor's method for this kind of licence.
     */
    <T> T accept(LicenseVisitor visitor);

    default String getDisplayInfoString() {
        return getDisplayName();
    }

    default String toCrashReportEditionFieldText() {
        return getName();
    }

    /**
     * Null for licences without an end.
     */
    default LocalDate getExpiryDate() {
        return null;
    }

    default boolean isLicensed() {
        return getStatus().isActive();
    }

    default boolean isExpired() {
        return getStatus().isExpired();
    }

    default boolean isCore() {
        return false;
    }

    default boolean isFree() {
        return getEditions().contains(Edition.FREE);
    }

    default boolean isProject() {
        return false;
    }

    /**
     * Grants the Basic edition.
     */
    default boolean isBasic() {
        // Basic is checked through Edition.CORE.
        return getEditions().contains(Edition.CORE);
    }

    default boolean isPro() {
        return getEditions().contains(Edition.PRO);
    }

    default boolean isTrialLicense() {
        return false;
    }

    /**
     * Subscriptions end unless renewed.
     */
    default boolean isSubscription() {
        return false;
    }

    /**
     * The licence type, as licence checks compare it: the type name.
     */
    default String getLicenseType() {
        return getName();
    }

    /**
     * Whether the licence, while active, grants the feature.
     */
    default boolean hasFeature(AppFeature feature) {
        // An inactive licence grants no feature, even the ones its editions include.
        return isActive() && feature.isEnabledBy(getEditions());
    }

    default LicenseInfo getLicenseInfo() {
        return this;
    }

    /**
     * The product the licence is for: the Community edition for the ROBO edition alone, else the
     * commercial product.
     */
    default Product getProduct() {
        // Only the exact set works: {ROBO} gives COMMUNITY, while {ROBO, PRO} and the empty set
        // give STUDIO.
        return getEditions().equals(EnumSet.of(Edition.ROBO)) ? Product.COMMUNITY : Product.STUDIO;
    }
}
