package t3.resource;

/**
 * The role a member has in a shared folder.
 */
public enum ShareRole {
    ADMIN("an admin"),
    EDITOR("an editor"),
    VIEWER("a viewer");

    private final String inviteAction;

    ShareRole(String inviteAction) {
        this.inviteAction = inviteAction;
    }

    /**
     * @return The role as an invitation names it, e.g. "join ... as an editor"
     */
    public String getInviteAction() {
        return inviteAction;
    }
}
