package t3.utils.gui.account;

import java.util.Objects;

/**
 * The account a user signed in with: e-mail, name, and whether the e-mail address is verified.
 */
public final class AccountDetails {

    /**
     * No one signed in: no e-mail and nothing verified.
     */
    public static final AccountDetails NONE = new AccountDetails("", "", "", false);

    private final String email;
    private final String firstName;
    private final String lastName;
    private final boolean verified;

    /**
     * All three strings must be non-null, or NullPointerException is thrown. Use empty strings for
     * unknown parts, as NONE does.
     */
    public AccountDetails(String email, String firstName, String lastName, boolean verified) {
        this.email = Objects.requireNonNull(email);
        this.firstName = Objects.requireNonNull(firstName);
        this.lastName = Objects.requireNonNull(lastName);
        this.verified = verified;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public boolean isVerified() {
        return verified;
    }
}
