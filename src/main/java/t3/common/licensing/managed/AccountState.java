package t3.common.licensing.managed;

import t3.common.account.AccountManager;
import t3.common.licensing.AppContext;
import t3.utils.gui.account.AccountDetails;

/**
 * The licence the licence manager assigned to the signed-in account (an account-based licence or
 * a trial), and the account's user name. An assignment counts only when it comes with a usage
 * token signed by the vendor; none can be verified here, so no account holds a licence.
 */
public final class AccountState {

    /**
     * Created eagerly; the class holds no state of its own.
     */
    private static final AccountState INSTANCE = new AccountState();

    private AccountState() {
    }

    public static AccountState getInstance() {
        return INSTANCE;
    }

    /**
     * The assigned licence, or null: no assignment can be verified here.
     */
    public AppContext getCurrentLicense() {
        return null;
    }

    /**
     * The signed-in account's e-mail, which is its user name; empty when no one is signed in.
     */
    public String getUsername() {
        AccountDetails details = AccountManager.INSTANCE.getAccountDetails();
        // The e-mail is returned as the account details give it.
        return details == null ? "" : details.getEmail();
    }

    /**
     * Account passwords are never kept by the program; always empty.
     */
    public String getPassword() {
        return "";
    }

    /**
     * The account's usage token: none, as no assignment can be verified here.
     */
    public ExportDialog getUsageToken() {
        // A new token on each call: absent, no time left, no refresh failures.
        return new ExportDialog(false, java.time.Duration.ZERO, 0);
    }
}
