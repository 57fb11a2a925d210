package t3.utils.gui.dialogs.preferences.account;

import t3.common.account.AccountManager;

/**
 * The account session as the preferences and the no-licence dialog act on it.
 */
public final class AccountSession {

    private static final AccountSession INSTANCE = new AccountSession();

    private AccountSession() {
    }

    /**
     * The one instance is made when the class loads.
     */
    public static AccountSession getInstance() {
        return INSTANCE;
    }

    /**
     * Signs the user out: the account and its access token are dropped.
     */
    public void logUserOut() {
        // Only delegates; both the preferences and the no-licence dialog act on the same account
        // manager.
        AccountManager.INSTANCE.logUserOut();
    }
}
