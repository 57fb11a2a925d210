/*
 * Maps each license kind to a fixed uppercase name through the visitor pattern. Each visit
 * overload forwards to a matching name method, which ignores the license it is given and returns a
 * constant string.
 */
package eldanex.mongodb.app;

import t3.common.license.LicenseVisitor;
import t3.common.license.RoboLicense;
import t3.common.license.TamperState;
import t3.common.license.account.LmLicense;
import t3.common.license.edition.FreeEdition;
import t3.common.license.registered.RegisteredLicense;
import t3.common.licensing.TrialLicense;

class LicenseTypeNames implements LicenseVisitor {
    public String registeredName(RegisteredLicense license) {
        return "REGISTERED";
    }

    public String accountBasedName(LmLicense license) {
        return "ACCOUNT_BASED";
    }

    public String trialName(TrialLicense license) {
        return "TRIAL";
    }

    public String freeLicenseName(FreeEdition license) {
        return "FREE_LICENSE";
    }

    /**
     * A TamperState license is named NONE rather than after its own type.
     */
    public String noneName(TamperState license) {
        return "NONE";
    }

    public String roboLicenseName(RoboLicense license) {
        return "ROBO_LICENSE";
    }

    /**
     * Callers reach these overloads through the license's visitor dispatch. The name comes back as
     * Object, so callers need a cast to String.
     */
    @Override
    public Object visit(RoboLicense license) {
        return roboLicenseName(license);
    }

    @Override
    public Object visit(TamperState license) {
        return noneName(license);
    }

    @Override
    public Object visit(FreeEdition license) {
        return freeLicenseName(license);
    }

    @Override
    public Object visit(TrialLicense trialLicense) {
        return trialName(trialLicense);
    }

    @Override
    public Object visit(LmLicense lmLicense) {
        return accountBasedName(lmLicense);
    }

    @Override
    public Object visit(RegisteredLicense registeredLicense) {
        return registeredName(registeredLicense);
    }
}
