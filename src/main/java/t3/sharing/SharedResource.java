package t3.sharing;

import org.bson.types.ObjectId;

import t3.resource.ShareRole;

/**
 * A shared folder as the access dialogs see it: its id at the sharing service, its name and the
 * signed-in user's permission in it.
 */
public interface SharedResource {

    /**
     * ExportDialog implements this with a final id; its permission is null when the service sent
     * no role.
     */
    ObjectId getId();

    String getName();

    /**
     * @return The signed-in user's role in the folder
     */
    ShareRole getPermission();
}
