package t3.common.licensing;

import t3.common.license.FloatingWindow;
import t3.common.license.TamperState;
import t3.common.license.account.LmLicense;
import t3.common.license.edition.FreeEdition;
import t3.common.license.registered.RegisteredLicense;
import t3.common.licensing.types.SubscriptionLicense;

/**
 * A licence visitor that describes each kind of licence; the licences' own visits are passed on
 * to the matching {@code describe} method.
 */
public interface LicenseVisitor<T> extends t3.common.license.LicenseVisitor<T> {

    T describeLicense(SubscriptionLicense license);

    T describeLicense(LmLicense license);

    T describeTrial(TrialLicense license);

    T describeNoLicense(FreeEdition plan);

    T describeOther(TamperState other);

    T describeUnknown(FloatingWindow unknown);

    /**
     * Every kind but RoboLicense maps to a describe method; a Robo visit still gives null unless
     * overridden.
     */
    @Override
    default T visit(FreeEdition edition) {
        return describeNoLicense(edition);
    }

    @Override
    default T visit(TamperState none) {
        return describeOther(none);
    }

    @Override
    default T visit(TrialLicense license) {
        return describeTrial(license);
    }

    @Override
    default T visit(LmLicense license) {
        return describeLicense(license);
    }

    @Override
    default T visit(RegisteredLicense license) {
        // PerpetualLicense extends SubscriptionLicense, so perpetual keys also reach
        // describeLicense here; the fallback sees only other registered kinds.
        return license instanceof SubscriptionLicense
                ? describeLicense((SubscriptionLicense) license)
                : t3.common.license.LicenseVisitor.super.visit(license);
    }

    @Override
    default T visit(FloatingWindow license) {
        return describeUnknown(license);
    }
}
