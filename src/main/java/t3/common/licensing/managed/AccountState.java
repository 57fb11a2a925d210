package t3.common.licensing.managed;

import t3.common.account.AccountManager;
import t3.common.licensing.AppContext;
import t3.utils.gui.account.AccountDetails;

/**
 * The licence the licence manager assigned to the signed-in account (an account-based licence or
 * a trial), and the account's user name. The licence is set only from an answer of the licence
 * manager and dropped when the user signs out.
 */
public final class AccountState {

    private static final AccountState INSTANCE = new AccountState();

    private volatile AppContext currentLicense;

    private AccountState() {
    }

    public static AccountState getInstance() {
        return INSTANCE;
    }

    /**
     * The assigned licence, or null; null too once no one is signed in.
     */
    public AppContext getCurrentLicense() {
        return AccountManager.isSignedIn() ? currentLicense : null;
    }

    public void setCurrentLicense(AppContext license) {
        currentLicense = license;
    }

    /**
     * The signed-in account's e-mail, which is its user name; empty when no one is signed in.
     */
    public String getUsername() {
        AccountDetails details = AccountManager.INSTANCE.getAccountDetails();
        return details == null ? "" : details.getEmail();
    }

    /**
     * Account passwords are never kept by the program; always empty.
     */
    public String getPassword() {
        return "";
    }
}
