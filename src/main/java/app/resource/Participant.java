package app.resource;

/**
 * A user of the sharing service, as it sends users in JSON: e-mail address and name.
 */
public class Participant {

    private String email;
    private String name;

    public String getEmail() {
        return email;
    }

    /**
     * @return The name, or the e-mail address when the user has no name
     */
    public String getDisplayName() {
        return name == null || name.isBlank() ? email : name;
    }
}
