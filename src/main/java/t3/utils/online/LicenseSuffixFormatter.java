/*
 * Turns each license kind into a short text suffix by double dispatch: the context's accept method
 * calls the matching visit overload.
 */
package t3.utils.online;

import t3.common.license.LicenseVisitor;
import t3.common.license.FloatingWindow;
import t3.common.license.TamperState;
import t3.common.licensing.TrialLicense;
import t3.common.license.account.LmLicense;
import t3.common.license.edition.FreeEdition;
import t3.common.license.perpetual.PerpetualLicense;
import t3.utils.store.AppSettings;

/**
 * Builds the license part of the update-check key; each result starts with a dot, which
 * UpdateNotifier later swaps per OS.
 */
class LicenseSuffixFormatter implements LicenseVisitor<String> {

    @Override
    public String visit(PerpetualLicense l) {
        // Joins the license type and its end date, formatted by the license's own formatter, as
        // .TYPE.until.DATE.
        return "." + l.getLicenseType() + ".until." + l.getDateFormatter().format(l.getValidUntil());
    }

    @Override
    public String visit(LmLicense l) {
        return "." + (l.isMonthly() ? "monthly" : "annual");
    }

    @Override
    public String visit(TrialLicense l) {
        // Only the first matching flag names the state, checked in the order initial, renewed,
        // reactivated; if none is set, the state is unknown.
        String when = "unknown";
        if (l.isInitial()) when = "initial";
        else if (l.isRenewed()) when = "renewed";
        else if (l.isReactivated()) when = "reactivated";
        // Example: 12 days left, a renewed trial and tampered settings give
        // .12_days_left.tampered.renewed.
        return "." + l.getDaysLeft() + "_days_left."
                + (AppSettings.getInstance().isTampered() ? "tampered." : "")
                + when;
    }

    @Override
    public String visit(FreeEdition l) {
        return ".always_active";
    }

    @Override
    public String visit(TamperState l) {
        // Yields .0_days_left, with .tampered appended when the state reports tampering.
        return ".0_days_left" + ("" + (l.isTampered() ? ".tampered" : ""));
    }

    @Override
    public String visit(FloatingWindow l) {
        return ".always_active";
    }

}
