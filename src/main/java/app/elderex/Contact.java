package app.elderex;

/**
 * A contact of the signed-in user at the sharing service: someone shared with before.
 */
public class Contact {
    private String email;
    private String name;

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }
}
