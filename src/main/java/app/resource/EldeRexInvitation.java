package app.resource;

import java.util.List;
import java.util.Objects;

import org.bson.types.ObjectId;

import app.elderex.EldeRexApi;
import t3.resource.ShareRole;

/**
 * An invitation to join a shared folder, as the sharing service sends it: who invites, to which
 * folder and in which role.
 */
public class EldeRexInvitation {

    private ObjectId id;
    private Participant inviter;
    private String folderName;
    private ShareRole role;

    public ObjectId getId() {
        return id;
    }

    public Participant getInviter() {
        return inviter;
    }

    public String getFolderName() {
        return folderName;
    }

    public ShareRole getRole() {
        return role;
    }

    /**
     * @return The name shown for the invitation: the folder's name
     */
    public String getDisplayName() {
        return folderName;
    }

    /**
     * Accepts the invitation at the sharing service.
     *
     * @return {@code true} if the service accepted it
     */
    public boolean accept() {
        // Sends a one-element batch. Success needs the service to echo this hex id back, so a null
        // reply or a reply without the id counts as failure.
        List<String> accepted = EldeRexApi.acceptInvitations(List.of(id.toHexString()));
        return accepted != null && accepted.contains(id.toHexString());
    }

    /**
     * Declines the invitation at the sharing service.
     *
     * @return {@code true} if the service declined it
     */
    public boolean decline() {
        // Same rule as accept: true only when the returned list names this invitation's hex id.
        List<String> declined = EldeRexApi.declineInvitations(List.of(id.toHexString()));
        return declined != null && declined.contains(id.toHexString());
    }

    /**
     * Equal by id alone, so a refreshed copy matches the one already listed. Two invitations
     * without an id are equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof EldeRexInvitation && Objects.equals(id, ((EldeRexInvitation) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
