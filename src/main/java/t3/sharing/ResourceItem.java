package t3.sharing;

import java.time.Instant;

import t3.resource.ShareRole;

/**
 * A resource as the sharing screens list it: its name and description, who owns it, whether and
 * since when it is shared and with which permission.
 */
public class ResourceItem {

    /**
     * ResourceItem keeps Object's equals and hashCode. As a map key it therefore matches only
     * itself, even against an item with the same name. The fields start null or false, and nothing
     * ties sharedDate to shared.
     */
    private String name;
    private String description;
    private String ownerName;
    private String ownerEmail;
    private Instant sharedDate;
    private boolean shared;
    private ShareRole permission;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    public Instant getSharedDate() {
        return sharedDate;
    }

    public void setSharedDate(Instant sharedDate) {
        this.sharedDate = sharedDate;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public ShareRole getPermission() {
        return permission;
    }

    public void setPermission(ShareRole permission) {
        this.permission = permission;
    }
}
