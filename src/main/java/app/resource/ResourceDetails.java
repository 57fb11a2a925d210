package app.resource;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

import sharing.invitations.FolderResource;


/**
 * A saved resource (bookmark, folder, script, SQL query) as the explorer tree, the sharing code
 * and {@link ResourceInfo} see it: its identity, place in the folder tree and type.
 */
public interface ResourceDetails {

    /**
     * @return The identity of the resource
     */
    UUID getUuid();

    /**
     * @return The identity of the resource as text, {@code null} when it has none
     */
    default String getResourceId() {
        // A null UUID yields null, not the text "null".
        return getUuid() == null ? null : getUuid().toString();
    }

    /**
     * @return The name shown for the resource
     */
    String getName();

    /**
     * @return The type of the resource
     */
    ResourceType getResourceType();

    /**
     * @return The JSON type string of the resource, see {@link ResourceType#getSpecificTypeString()}
     */
    default String getSpecificTypeString() {
        // Requires a non-null resource type.
        return getResourceType().getSpecificTypeString();
    }

    /**
     * @return The kind of resource, as the explorer tree and sharing group them
     */
    ConnectionContext getConnectionContext();

    /**
     * @return The resource as text, as it is sent when shared
     */
    String getContent();

    /**
     * @return The display data of the resource's type
     */
    TypeDescriptor getTypeDescriptor();

    /**
     * @return {@code true} for folders
     */
    boolean isFolder();

    /**
     * @return The ID of the parent folder as text, {@code null} at the top of the tree
     */
    String getParentId();

    /**
     * @param parentId The ID of the new parent folder, {@code null} for the top of the tree
     */
    void setParentId(UUID parentId);

    /**
     * @return When the resource was last changed
     */
    Instant getModifiedAt();

    /**
     * @return A copy of this resource under a new identity
     */
    ResourceDetails duplicate();

    /**
     * @return The resource in the XML form used for export
     */
    String toXml();

    /**
     * @return The shared resource that holds these details at the sharing service, {@code null}
     * for resources that are not shared
     */
    FolderResource getFolderResource();

    /**
     * Links the details to the shared resource that holds them at the sharing service.
     */
    void setFolderResource(FolderResource folderResource);

    /**
     * @return A shared resource holding these details, as they are sent to the sharing service:
     * name, kind, metadata and content
     */
    default FolderResource serialize() {
        // The metadata is a new ResourceInfo that is not read from these details. The details slot
        // gets this object itself, and this object's own folder resource link is not set here.
        FolderResource resource = new FolderResource();
        resource.setName(getName());
        resource.setResourceType(getConnectionContext());
        resource.setMetadata(new ResourceInfo());
        resource.setDetails(this);
        return resource;
    }

    /**
     * @return The store that holds the resource; local resources have none
     */
    default UUID getStoreId() {
        // A null store id marks a local resource.
        return null;
    }

    /**
     * @return {@code true} if others may not change the resource
     */
    default boolean isReadLock() {
        // Local resources are never locked.
        return false;
    }

    /**
     * @return Where the resource comes from, empty for local resources
     */
    default String getServerInfo() {
        return "";
    }

    /**
     * @return The users the resource is shared with
     */
    default List getSharedWith() {
        // Local resources are shared with nobody. List.of is unmodifiable, so callers cannot add
        // to this default.
        return List.of();
    }

    /**
     * @return Who may access the resource, empty for local resources
     */
    default String getSecurityInfo() {
        return "";
    }

    /**
     * @return Who changed the resource last, {@code null} for local resources
     */
    default String getModifiedBy() {
        return null;
    }
}
