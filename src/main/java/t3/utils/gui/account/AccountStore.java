package t3.utils.gui.account;

/**
 * Holds the account of the signed-in user for the running program; {@link AccountDetails#NONE}
 * while no one is signed in.
 */
public final class AccountStore {

    private static final AccountStore INSTANCE = new AccountStore();

    private volatile AccountDetails account = AccountDetails.NONE;

    private AccountStore() {
    }

    public static AccountStore getInstance() {
        return INSTANCE;
    }

    public AccountDetails getAccount() {
        return account;
    }

    public boolean isSignedIn() {
        return account != AccountDetails.NONE;
    }

    /**
     * Set after a sign-in that the sign-in service accepted.
     */
    public void setAccount(AccountDetails details) {
        account = details == null ? AccountDetails.NONE : details;
    }

    public void clear() {
        account = AccountDetails.NONE;
    }
}
