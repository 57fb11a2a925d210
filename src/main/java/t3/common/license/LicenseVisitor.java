package t3.common.license;

import t3.common.license.account.LmLicense;
import t3.common.license.edition.FreeEdition;
import t3.common.license.perpetual.PerpetualLicense;
import t3.common.license.registered.RegisteredLicense;
import t3.common.licensing.TrialLicense;

/**
 * Visits each kind of licence. A visitor overrides the kinds it tells apart; the others give
 * null, and a registered licence from a perpetual key goes on to {@link #visit(PerpetualLicense)}.
 */
public interface LicenseVisitor<T> extends EditionVisitor<T> {

    /**
     * Every visit defaults to null, so a visitor need only override the kinds it handles.
     */
    @Override
    default T visit(FreeEdition edition) {
        return null;
    }

    default T visit(TamperState none) {
        return null;
    }

    default T visit(RoboLicense license) {
        return null;
    }

    default T visit(TrialLicense license) {
        return null;
    }

    default T visit(LmLicense license) {
        return null;
    }

    default T visit(RegisteredLicense license) {
        // Licences call visit(this) with their declared type, so a perpetual key reaches here as a
        // RegisteredLicense; this test routes it on.
        return license instanceof PerpetualLicense ? visit((PerpetualLicense) license) : null;
    }

    default T visit(PerpetualLicense license) {
        return null;
    }

    default T visit(FloatingWindow license) {
        return null;
    }
}
