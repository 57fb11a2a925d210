package app.resource;

/**
 * A user of the sharing service, as it sends users in JSON: e-mail address and name.
 */
public class Participant {

    private String email;
    private String name;
    /** The role the user is invited with into a shared folder; {@code null} when not inviting. */
    private t3.resource.ShareRole role;

    /**
     * Used when building users from JSON; the role stays null.
     */
    public Participant() {
    }

    /**
     * A user to invite into a shared folder by e-mail address, in the given role.
     */
    public Participant(String email, t3.resource.ShareRole role) {
        this.email = email;
        this.role = role;
    }

    public t3.resource.ShareRole getRole() {
        return role;
    }

    public String getEmail() {
        return email;
    }

    /**
     * @return The name, or the e-mail address when the user has no name
     */
    public String getDisplayName() {
        // Blank includes whitespace only, so "  " falls back to the e-mail address. Users made by
        // the inviting constructor always show their e-mail.
        return name == null || name.isBlank() ? email : name;
    }
}
