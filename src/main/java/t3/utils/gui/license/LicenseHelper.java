/*
 * Gathers the license contexts for the license UI from three shared sources: the persisted license
 * session, the account state and the edition provider. getLicenses puts active entries first, then
 * deactivated ones, then the free-edition purchase entry, then, if requested, an ended or
 * deactivated trial. getLicenseInfo bundles credentials, email, an eligibility flag and that list
 * into an EditorPanel. The static sources are created once when the class loads and are shared by
 * every caller.
 */
package t3.utils.gui.license;

import java.util.ArrayList;
import java.util.List;

import t3.utils.gui.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.common.license.LicenseSession;
import t3.common.licensing.AppContext;
import t3.common.licensing.managed.AccountState;
import t3.common.license.edition.EditionProvider;
import t3.common.license.edition.FreeEdition;
import t3.common.licensing.types.SubscriptionLicense;
import t3.common.licensing.TrialLicense;
import t3.common.license.account.LmLicense;

public class LicenseHelper {

  private static final LicenseSession licenseCatalog = new LicenseSession();
  private static final AccountState accountState = AccountState.getInstance();
  private static final EditionProvider subscriptionState =
      EditionProvider.getInstance();
  private static final AccountManager accountManager = AccountManager.INSTANCE;

  /**
   * Each of the three license sources is added at most once, because its active test and its
   * inactive test exclude each other. For example, an active subscription plus a running trial
   * gives [subscription, trial], and a deactivated subscription alone gives [subscription].
   */
  public static List<AppContext> getLicenses(boolean showExpiredTrial) {
    List licenses = new ArrayList();
    AppContext persistedLicense = licenseCatalog.getPrimaryLicense();
    AppContext persistedTrialLicense = licenseCatalog.getTrialLicense();
    AppContext apiLicense = accountState.getCurrentLicense();
    AppContext edition = subscriptionState.getEdition();

    // activated
    if (apiLicense instanceof LmLicense && apiLicense.isActive()) {
      licenses.add(apiLicense);
    }
    if (persistedLicense instanceof SubscriptionLicense && persistedLicense.isActive()) {
      licenses.add(persistedLicense);
    }
    if (persistedTrialLicense instanceof TrialLicense) {
      TrialLicense trialLicense = (TrialLicense) persistedTrialLicense;
      if (!trialLicense.isEnded() && !trialLicense.isDeactivated()) {
        licenses.add(persistedTrialLicense);
      }
    }
    // deactivated
    if (apiLicense instanceof LmLicense && !apiLicense.isActive()) {
      licenses.add(apiLicense);
    }
    if (persistedLicense instanceof SubscriptionLicense && !persistedLicense.isActive()) {
      licenses.add(persistedLicense);
    }
    
    // purchase Plan
    if (!(apiLicense instanceof LmLicense) && (edition instanceof FreeEdition) && edition.getStatus().isAvailable()) {
        licenses.add(edition);
    }
    // trial ended || deactivated
    if (persistedTrialLicense instanceof TrialLicense) {
      TrialLicense trialLicense = (TrialLicense) persistedTrialLicense;
      // Ended or deactivated trials come last and only on request; getLicenseInfo passes false, so
      // its list leaves them out.
      if ((trialLicense.isEnded() || trialLicense.isDeactivated()) && showExpiredTrial) {
        licenses.add(persistedTrialLicense);
      }
    }

    return licenses;
  }

  public static AccountManager getAccountManager() {
    return accountManager;
  }

  public static AccountState getAccountState() {
    return accountState;
  }

  public static AccountDetails getAccountDetails() {
    return accountManager.getAccountDetails();
  }

  public static LicenseSession getLicenseCatalog() {
    return licenseCatalog;
  }

  /**
   * Credentials come from the account license when one is present. Otherwise they come from the
   * account state, but only under the free edition with account details loaded. In any other case
   * eligible stays false and both credentials stay empty.
   */
  public static EditorPanel getLicenseInfo() {
    boolean eligible = false;
    String username = "";
    String password = "";
    AppContext currentContext = accountState.getCurrentLicense();
    if (currentContext instanceof LmLicense) {
      LmLicense apiLicense = (LmLicense) currentContext;
      eligible = true;
      username = apiLicense.getUsername();
      password = apiLicense.getPassword();
    } else if (subscriptionState.getEdition() instanceof FreeEdition && getAccountDetails() != null) {
      eligible = true;
      username = accountState.getUsername();
      password = accountState.getPassword();
    }
    // Missing account details give an empty email instead of a dereference.
    return new EditorPanel(username,password, accountManager.getAccountDetails() == null ? "" : accountManager.getAccountDetails().getEmail(), eligible, LicenseHelper.getLicenses(false));
  }
}
