package t3.common.license;

import java.time.LocalDate;

import app.utils.Edition;
import t3.common.licensing.AppContext;
import t3.common.licensing.License;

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

    default boolean isCore() {
        return false;
    }

    default boolean isFree() {
        return getEditions().contains(Edition.FREE);
    }

    default boolean isProject() {
        return false;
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
     * The licence as shown and checked; the state without a licence for none.
     */
    static t3.common.license.AppContext of(License license) {
        return license instanceof t3.common.license.AppContext ? (t3.common.license.AppContext) license : TamperState.none();
    }
}
