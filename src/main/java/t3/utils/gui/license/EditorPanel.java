package t3.utils.gui.license;

import java.util.List;

/**
 * What the licence page shows about the account: its credentials when it may use them, its
 * e-mail, and the licences in display order.
 */
public final class EditorPanel {

    private final String username;
    private final String password;
    private final String email;
    private final boolean eligible;
    private final List licenses;

    public EditorPanel(String username, String password, String email, boolean eligible, List licenses) {
        this.username = username;
        this.password = password;
        this.email = email;
        this.eligible = eligible;
        // An unmodifiable copy, so later changes to the caller's list do not show here. A null
        // list or null entries throw NullPointerException.
        this.licenses = List.copyOf(licenses);
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Whether the account may use its credentials (a managed licence, or a free account).
     */
    public boolean isEligible() {
        // The page shows the credentials only when this is true.
        return eligible;
    }

    public List getLicenses() {
        return licenses;
    }
}
