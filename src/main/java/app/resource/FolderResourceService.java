package app.resource;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.elderex.EldeRexApi;
import t3.resource.ResourcePositionCache;
import t3.sync.cache.ResourceCache;
import t3.sync.cache.FolderCache;
import t3.sync.SharedFolder;
import sharing.invitations.FolderResource;
import app.sharing.CopyMode;
import t3.resource.shared.copy.sharing.ResourceSharing;
import app.explorer.tree.ResourceKey;
import app.utils.TextUtils;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.UiThread;

/**
 * Provides convenience methods to access and/or modify the resources of a
 * folder.
 */
public class FolderResourceService {
    /**
     * Only cached resources whose type is exactly this context are handled; a null context matches
     * only resources with a null type.
     */
    private final ConnectionContext resourceType;

    public FolderResourceService(ConnectionContext resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * Retrieves all the resources of {@link #resourceType} that belong to the
     * given folder.
     *
     * @param folder
     *            - the folder model
     * @return the resource details
     */
    public List getResources(SharedFolder folder) {
        // Contents must be cached before the lookups below, otherwise getResource may return null
        // and resources would be dropped.
        ResourceCache.INSTANCE.ensureResourceContentsAreCached(folder, resourceType);
        return folder.getResourceIds().stream()
                .map(ResourceCache.INSTANCE::getResource).filter(Objects::nonNull)
                .filter(res -> res.getResourceType() == resourceType)
                .map(FolderResource::getDetails).filter(Objects::nonNull)
                .map(contents -> contents).toList();
    }

    /**
     * Retrieves all the resources that belong to each folder in
     * {@link FolderCache#getSharedFolders()}.
     *
     * @return a map where each key is a folder, and its value is a list with its
     *         resources
     */
    public Map getResourcesByFolder() {
        Map result = new LinkedHashMap<>();
        FolderCache.INSTANCE.getSharedFolders()
                .forEach(folder -> result.put(folder, getResources(folder)));
        return result;
    }

    public List<FolderResource> getResourcesOfType(SharedFolder folder) {
        return folder.getResourceIds().stream()
                .map(ResourceCache.INSTANCE::getResource)
                .filter(Objects::nonNull)
                .filter(res -> res.getResourceType() == resourceType).map(FolderResource.class::cast).toList();
    }

    public Map<SharedFolder, List<FolderResource>> getResourcesOfTypeByFolder() {
        Map<SharedFolder, List<FolderResource>> result = new LinkedHashMap<>();
        FolderCache.INSTANCE.getSharedFolders()
                .forEach(folder -> result.put(folder, getResourcesOfType(folder)));
        return result;
    }

    public FolderResource findResource(String resourceType, String resourceId) {
        // Searches every shared folder in registry order and returns the first match, or null.
        return getResourcesOfTypeByFolder().values().stream().flatMap(List::stream).toList().stream()
            .filter(res -> Objects.equals(res.getMetadata().getSpecificType(), resourceType)
                && Objects.equals(res.getMetadata().getResourceId(), resourceId))
            .findFirst().orElse(null);
    }

    public FolderResource findResourceById(String resourceId) {
        return getResourcesOfTypeByFolder().values().stream().flatMap(List::stream).toList().stream()
                .filter(res -> Objects.equals(res.getMetadata().getResourceId(), resourceId))
                .findFirst().orElse(null);
    }

    /**
     * Creates multiple FolderResources within the same folder.
     *
     * @param folder
     *            the folder to create the resources in
     * @param resources
     *            ResourceDetails objects to be used to create the folder
     *            resources
     * @return true if it created the new folder resources, false if it
     *         encountered an error
     */
    public boolean createResources(SharedFolder folder, List<ResourceDetails> resources) {
        if (resources.isEmpty()) return true;

        String folderId = folder.getId().toHexString();
        List payloads = resources.stream().map(ResourceDetails::serialize).toList();
        // Duplicate resource ids among the inputs make toMap throw before any request is sent.
        Map<String, ResourceDetails> resourceDetailsMap = resources.stream().collect(Collectors.toMap(ResourceDetails::getResourceId, Function.identity()));
        try {
            List<ConnectionModel> newFolderResources = EldeRexApi.addFolderResources(folderId, payloads);
            // The id is added only when absent, so resources already listed in the folder are not
            // duplicated.
            folder.updateResourceIds(currentResources -> newFolderResources.forEach(nfr -> {
                if (!currentResources.contains(nfr.getId().toHexString())) currentResources.add(nfr.getId().toHexString());
                ResourceCache.INSTANCE.cacheResource(nfr);

                // Links each created server resource back to the input with the same resource id;
                // unmatched results are only cached.
                if (resourceDetailsMap.containsKey(nfr.getMetadata().getResourceId())) {
                    ResourceDetails d = resourceDetailsMap.get(nfr.getMetadata().getResourceId());
                    d.setFolderResource(nfr);
                }
            }));
            return true;
        }
        catch (Exception exc) {
            Logger.error(exc);
            // The server's error text is tried as JSON with a "message" field; otherwise a generic
            // connectivity message is shown.
            JsonObject resp = parseJsonObject(exc.getMessage());
            // The dialog is shown on the UI thread so the caller's thread is not blocked.
            UiThread.runAsync(() -> {
                MessageDialogs.showError(AppWindow.getShell(), TextUtils.pluralize("Error creating resource", resources.size()),
                        resp == null ? "It wasn't possible to create the resource, please check your internet connection."
                                : resp.getAsJsonPrimitive("message").getAsString()
                );
            });
            return false;
        }
    }

    private JsonObject parseJsonObject(String json) {
        try {
            return new JsonParser().parse(json).getAsJsonObject();
        }
        catch (Exception exc) {
            return null;
        }
    }

    /**
     * Updates multiple FolderResources within the same folder, one at a time.
     *
     * @param folder
     *            the folder which the folder resources belong to
     * @param resources
     *            Resources to be updated
     */
    public void updateResources(SharedFolder folder, List<FolderResource> resources) {
        // Each resource is sent separately; a null reply leaves that resource's cache entry and
        // details unchanged.
        if (resources.isEmpty()) return;

        String folderId = folder.getId().toHexString();

        resources.forEach(res -> {
            ConnectionModel fr = EldeRexApi.updateFolderResource(folderId, (ConnectionModel) res);
            if (fr != null) {
                ResourceCache.INSTANCE.cacheResource(fr);
                res.getDetails().setFolderResource(fr);
            }
        });
    }

    /**
     * Delete multiple FolderResources within a folder.
     *
     * @param folder
     *            the folder which the folder resources belong to
     * @param resources
     *            FolderResources to be deleted
     * @return true if the resources were deleted, false otherwise
     */
    public boolean removeResources(SharedFolder folder, List<FolderResource> resources) {
        // An empty list returns false, unlike createResources, which returns true.
        if (resources.isEmpty()) return false;

        String folderId = folder.getId().toHexString();
        List<String> resourceIds = resources.stream().map(FolderResource::getId)
                .filter(Objects::nonNull).map(ObjectId::toHexString)
                .distinct().toList();
        if (EldeRexApi.removeFolderResources(folderId, resourceIds)) {
            // Local ids and cached positions are cleared only after the server accepted the
            // removal.
            folder.updateResourceIds(currentResources -> currentResources.removeAll(resourceIds));
            resourceIds.forEach(ResourcePositionCache.INSTANCE::removeResourcePositionFromCache);
            return true;
        }

        return false;
    }

    /**
     * Associates each resource with this folder by either updating the resource
     * model or adding a new one.
     *
     * @param folder
     *            the folder model
     * @param resources
     *            the resources to add
     */
    public void addResources(SharedFolder folder, Collection<ResourceDetails> resources) {
        List folderResources = folder.getResourceIds();
        // Ids are appended without a duplicate check; syncResources then decides what to create or
        // update.
        folderResources.addAll(resources.stream().map(ResourceDetails::getResourceId).toList());
        // A resource whose parent is not among the folder's ids is attached to the folder itself.
        resources.stream().filter(d -> !folderResources.contains(d.getParentId()))
                .forEach(d -> d.setParentId(folder.getUuid()));

        syncResources(folder, resources);
    }

    /**
     * Synchronizes the folder's resources of {@link #resourceType} with the
     * given ones: creates those that are not in the folder yet, updates those
     * that already are and, once the creation succeeded, removes the folder's
     * resources that are not among the given ones.
     *
     * @param folder
     *            the folder to synchronize
     * @param resources
     *            the resources the folder should contain
     */
    public void syncResources(SharedFolder folder, Collection<ResourceDetails> resources) {
        List resourceIds = resources.stream().map(ResourceDetails::getResourceId).toList();
        List<ResourceDetails> resourcesToCreate = new ArrayList<>();
        List<FolderResource> existingResources = new ArrayList<>();
        List<FolderResource> oldResources = new ArrayList<>();
        folder.getResourceIds().stream()
                .map(ResourceCache.INSTANCE::getResource).filter(Objects::nonNull)
                .filter(m -> m.getResourceType() == resourceType)
                .forEach(res -> {
                    if (resourceIds.contains(res.getMetadata().getResourceId()))
                        existingResources.add(res);
                    else
                        oldResources.add(res);
                });
        List existingResourceIds = existingResources.stream()
                .map(r -> r.getMetadata().getResourceId()).toList();
        resources.stream()
                .filter(d -> !existingResourceIds.contains(d.getResourceId()))
                .forEach(resourcesToCreate::add);
        // Removal runs only after creation succeeded, so a failed create never deletes resources
        // that were not replaced.
        if (!createResources(folder, resourcesToCreate)) return;
        updateResources(folder, existingResources);
        removeResources(folder, oldResources);
    }

    // Points each copied resource to the copy of its original parent, or to the folder when there is none.
    private static void remapOwners(List<ResourceDetails> resources, Map<UUID, UUID> originToCopyIds, UUID defaultFolderOwnerId) {
        for (ResourceDetails child : resources) {
            UUID originalOwnerId = child.getParentId() == null ? null : UUID.fromString(child.getParentId());
            // A parent not copied in this batch, or no parent at all, falls back to the target
            // folder.
            UUID newOwnerId = originalOwnerId == null ? defaultFolderOwnerId : originToCopyIds.getOrDefault(originalOwnerId, defaultFolderOwnerId);
            child.setParentId(newOwnerId);
        }
    }

    /**
     * Copies each keyed resource, applies its copy mode, and re-parents the copies under the
     * copied folders before adding them to the target folder.
     */
    public static void saveResults(Map<?, ?> resultsMap, SharedFolder folder) {
        Map<UUID, UUID> originToCopyIds = new HashMap<>();
        List<ResourceDetails> newResourceDetails = new ArrayList<>();
        for (Map.Entry<?, ?> entry : resultsMap.entrySet()) {
            var key = entry.getKey();
            if (key instanceof ResourceKey rk) {
                // Blocks until the resource details are loaded.
                ResourceDetails details = (ResourceDetails) rk.loadContentAsync().join();
                ResourceDetails copy = details.duplicate();

                var mode = (CopyMode) entry.getValue();
                mode.apply(copy);

                newResourceDetails.add(copy);
                // Only folders are recorded, as only they can be parents in remapOwners.
                if (details.isFolder()) originToCopyIds.put(details.getUuid(), copy.getUuid());
            }
            else if (entry.getValue() instanceof ResourceDetails details) {
                // a resource chosen with its details (new shared folder wizard): copied as it is
                ResourceDetails copy = details.duplicate();
                newResourceDetails.add(copy);
                if (details.isFolder()) originToCopyIds.put(details.getUuid(), copy.getUuid());
            }
        }

        if (!newResourceDetails.isEmpty()) {
            remapOwners(newResourceDetails, originToCopyIds, folder.getUuid());
            // A null context means the sync step handles only cached resources whose type is null.
            new FolderResourceService(null).addResources(folder, ResourceSharing.prepare(newResourceDetails));
        }
    }
}
