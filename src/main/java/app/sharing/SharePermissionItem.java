/*
 * Wraps a ResourceItem for permission editing, delegating name, description and shared state to
 * it. The permission is held separately, so edits leave the wrapped item unchanged until copy
 * builds a new ResourceItem.
 */
package app.sharing;

import t3.resource.ShareRole;
import t3.sharing.ResourceItem;
import app.utils.ShareItemBase;
import app.utils.TextUtils;

public class SharePermissionItem extends ShareItemBase {

    private ShareRole permission;
    private ResourceItem item;

    public SharePermissionItem(ResourceItem item) {
        super(null, null, null);
        this.item = item;
        // Starts from the item's permission; setPermission changes only this field.
        this.permission = item.getPermission();
    }

    public ShareRole getPermission() {
        return permission;
    }

    public void setPermission(ShareRole permission) {
        this.permission = permission;
    }

    public boolean isShared() {
        return item.isShared();
    }

    @Override
    public String getLabel() {
        return TextUtils.capitalize(item.getName());
    }

    @Override
    public String getDescription() {
        return item.getDescription();
    }

    /**
     * The new item takes the edited permission plus the wrapped item's name, owner, shared date
     * and shared flag; the description is not carried over.
     */
    public ResourceItem copy() {
        ResourceItem copy = new ResourceItem();
        copy.setName(item.getName());
        copy.setOwnerName(item.getOwnerName());
        copy.setOwnerEmail(item.getOwnerEmail());
        copy.setSharedDate(item.getSharedDate());
        copy.setShared(item.isShared());
        copy.setPermission(permission);
        return copy;
    }
}
