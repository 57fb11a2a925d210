package t3.utils.user;

import t3.utils.gui.account.AccountDetails;
import t3.utils.gui.account.AccountStore;

/**
 * The user's name and e-mail, as the signed-in account gives them; empty while no one is signed
 * in.
 */
public final class UserProfile {

    private static final UserProfile INSTANCE = new UserProfile();

    private UserProfile() {
    }

    public static UserProfile getInstance() {
        return INSTANCE;
    }

    public String getFirstName() {
        return account().getFirstName();
    }

    public String getLastName() {
        return account().getLastName();
    }

    public String getEmail() {
        return account().getEmail();
    }

    private AccountDetails account() {
        // The account is looked up on every call, so the values follow a sign-in or sign-out
        // without a refresh.
        return AccountStore.getInstance().getAccount();
    }
}
