package app.elderex;

import t3.resource.ShareRole;

/**
 * A member of a shared folder, as the sharing service lists them: e-mail, name and role.
 */
public class FolderShare {
    private String email;
    private String name;
    /**
     * There are no setters, so each field keeps what it held when built, and an unset field reads
     * as null.
     */
    private ShareRole role;

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public ShareRole getRole() {
        return role;
    }
}
