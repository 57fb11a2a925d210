package t3.common.license;

import java.nio.file.Files;
import java.nio.file.Path;

import t3.common.core.Licenses;
import t3.common.licensing.AppContext;
import t3.common.licensing.License;
import t3.common.licensing.TrialLicense;
import t3.common.licensing.managed.AccountState;

/**
 * The licences this installation holds: the one from the licence key file, the trial, and the
 * one the program runs under.
 */
public class LicenseSession {

    private static final String TRIAL_DISABLED = "trialDisabled";

    /**
     * The licence in force, as the activation left it.
     */
    public static final class Activation {

        /**
         * This is the program's licence type from this package, not the imported AppContext of
         * t3.common.licensing.
         */
        private final t3.common.license.AppContext license;

        Activation(t3.common.license.AppContext license) {
            this.license = license;
        }

        public t3.common.license.AppContext getLicense() {
            return license;
        }
    }

    /**
     * Use of the licence in force on this machine.
     */
    public static final class Usage {

        private final LicenseInfo license;

        Usage(LicenseInfo license) {
            this.license = license;
        }

        /**
         * Granted while the licence in force is active; otherwise denied as not installed or
         * expired.
         */
        public UsageStatus getStatus() {
            // Every licence that is not active is denied for the same reason.
            return license.isActive() ? UsageStatus.granted() : UsageStatus.denied(UsageStatus.Reason.LICENSE_EXPIRED);
        }

        public boolean isTrial() {
            return license.isTrial();
        }
    }

    public Usage getUsage() {
        return new Usage(getActivation().getLicense());
    }

    /**
     * A licence file the user may not replace was put there by an administrator.
     */
    public boolean isManagedByAdministrator() {
        Path file = Licenses.getLicenseFile();
        // A file that does not exist is not managed, so the user may install one.
        return file != null && Files.exists(file) && !Files.isWritable(file);
    }

    /**
     * The licence from the licence key file, or null.
     */
    public AppContext getPrimaryLicense() {
        License license = Licenses.getLicense();
        return license instanceof AppContext ? (AppContext) license : null;
    }

    /**
     * The trial the licence manager granted to the signed-in account, or null.
     */
    public AppContext getTrialLicense() {
        AppContext license = AccountState.getInstance().getCurrentLicense();
        // Only a trial counts; any other account licence gives null.
        return license instanceof TrialLicense ? license : null;
    }

    /**
     * A trial can be started only once: not after one has run out.
     */
    public boolean isTrialUnavailable() {
        AppContext trial = getTrialLicense();
        // No trial at all means a trial is still available.
        return trial != null && !trial.isActive();
    }

    /**
     * Whether the account's trial ran out.
     */
    public boolean isTrialExpired() {
        return isTrialUnavailable();
    }

    /**
     * Whether the user turned the account's trial off (kept in the user's preferences).
     */
    public boolean isTrialDisabled() {
        // Stored per user under this package's node, so it lasts across runs.
        return java.util.prefs.Preferences.userNodeForPackage(LicenseSession.class).getBoolean(TRIAL_DISABLED, false);
    }

    /**
     * Turns the account's trial off or on again; the licence itself is checked as before.
     */
    public void setTrialDisabled(boolean disabled) {
        java.util.prefs.Preferences.userNodeForPackage(LicenseSession.class).putBoolean(TRIAL_DISABLED, disabled);
    }

    /**
     * A trial the user turned off can be turned on again while the account's trial is still active.
     */
    public boolean canReenableTrial() {
        AppContext trial = getTrialLicense();
        return isTrialDisabled() && trial != null && trial.isActive();
    }

    /**
     * The licence in force: the account's active licence, else the key's, else none.
     */
    public Activation getActivation() {
        AppContext account = AccountState.getInstance().getCurrentLicense();
        // The account's licence takes precedence only while it is active and of the program's
        // licence type.
        if (account instanceof t3.common.license.AppContext && account.isActive()) {
            return new Activation((t3.common.license.AppContext) account);
        }
        AppContext primary = getPrimaryLicense();
        // The key's licence is used whether active or not, since an inactive one leaves the
        // program read-only.
        if (primary instanceof t3.common.license.AppContext) {
            return new Activation((t3.common.license.AppContext) primary);
        }
        // With neither licence available, the activation still holds a licence, never null.
        return new Activation(TamperState.none());
    }

    /**
     * The licence obtained last: the account's licence if there is one, else the key's.
     */
    public AppContext getLatestLicense() {
        AppContext account = AccountState.getInstance().getCurrentLicense();
        // Unlike getActivation, the account's licence is returned even when it is not active.
        return account != null ? account : getPrimaryLicense();
    }

    /**
     * Reads the licence key file again, after turning the account's trial off or on as given.
     */
    public void reload(boolean trialDisabled) {
        // The preference is stored before the file is read again.
        setTrialDisabled(trialDisabled);
        Licenses.reload();
    }
}
