package t3.utils.gui.account;

import t3.common.core.account.Account;
import t3.common.core.account.CertificateStore;

/**
 * Holds the account of the signed-in user for the running program; {@link AccountDetails#NONE}
 * while no one is signed in.
 */
public final class AccountStore {

    private static final AccountStore INSTANCE = new AccountStore();

    /**
     * Volatile so a sign-in on one thread is seen on others. NONE instead of null means getAccount
     * never returns null.
     */
    private volatile AccountDetails account = AccountDetails.NONE;

    private AccountStore() {
    }

    public static AccountStore getInstance() {
        return INSTANCE;
    }

    public AccountDetails getAccount() {
        return account;
    }

    /**
     * The account the licence portal vouched for with a usage token, or null.
     */
    public Account getCurrentAccount() {
        return isSignedIn() ? CertificateStore.load() : null;
    }

    public boolean isSignedIn() {
        // Compares identity: only the NONE instance means signed out, so details with all fields
        // empty still count as signed in.
        return account != AccountDetails.NONE;
    }

    /**
     * Set after a sign-in that the sign-in service accepted.
     */
    public void setAccount(AccountDetails details) {
        // Null signs out, like clear.
        account = details == null ? AccountDetails.NONE : details;
    }

    public void clear() {
        account = AccountDetails.NONE;
    }
}
