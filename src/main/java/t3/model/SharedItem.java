package t3.model;

import app.resource.ConnectionModel;

/**
 * An item of the user's own lists that may also be kept, as a resource, in a shared folder.
 */
public interface SharedItem {

    /**
     * The shared resource that holds this item, or null when the item is not shared.
     */
    ConnectionModel describe();
}
