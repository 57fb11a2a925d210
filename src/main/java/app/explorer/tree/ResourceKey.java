package app.explorer.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import app.resource.ConnectionContext;
import app.resource.Message;
import app.resource.ResourceInfo;
import t3.resource.ResourceOrdering;
import t3.sync.cache.ResourceCache;
import sharing.invitations.FolderResource;
import sharing.invitations.InvitationManager;
import app.utils.connman.StoreColor;
import t3.utils.gui.icons.IconKey;

/**
 * Tree node that represents a resource (file or folder).
 */
public class ResourceKey extends TreeNode implements Visitable {
	/**
	 * Immediate children of this resource node.
	 */
	protected final Map<String, TreeNode> children = new LinkedHashMap<>();
	/**
	 * The resource, if it was given directly.
	 */
	private final FolderResource resource;
	/**
	 * Key used to look up the resource in the cache.
	 */
	private final String resourceKey;

	/**
	 * Resource id captured once at construction and never updated. equals and hashCode rely on it,
	 * so a node's identity stays fixed even if the cache later changes. It is null when no
	 * resource could be found.
	 */
	private final String key;

	/**
	 * Initializes a new instance of the ResourceKey class
	 *
	 * @param r             The resource
	 * @param resourceKey   The resource key
	 * @param parent        The parent
	 */
	public ResourceKey(FolderResource r, String resourceKey, TreeNode parent) {
		super(parent);

		this.resource = r;
		this.resourceKey = resourceKey;
		// Uses skipRefresh so that building a node never calls the parent's refresh().
		this.key = Optional.ofNullable(lookupResource(true))
				.map(FolderResource::getMetadata)
				.map(ResourceInfo::getResourceId)
				.orElse(null);
	}

	public String getKey() {
		return key;
	}

	public FolderResource getResource() {
		return lookupResource(false);
	}

	/**
	 * A resource given directly always wins. Otherwise the cache is read by resourceKey. On a miss
	 * with skipRefresh false, the parent is asked to refresh, but this call still returns null.
	 */
	protected FolderResource lookupResource(boolean skipRefresh) {
		if (resource == null) {
			FolderResource result = ResourceCache.INSTANCE.getResource(resourceKey);

			if (result == null && !skipRefresh && this.getParent() != null) {
				this.getParent().refresh();
			}
			return result;

		} else {
			return resource;
		}
	}

	public CompletableFuture loadContentAsync() {

		FolderResource r = getResource();

		if (r == null) {
			return CompletableFuture.completedFuture(null);
		}

		// Details already loaded: complete at once, with no background task.
		if (r.getDetails() != null) {
			return CompletableFuture.completedFuture(r.getDetails());
		}

		// Runs on the common pool and completes with null when the cache cannot supply the
		// content.
		return CompletableFuture.supplyAsync(() -> {

			FolderResource cachedResult = ResourceCache.INSTANCE.ensureResourceContentIsCached(r);

			if (cachedResult == null) {
				return null;
			}

			return cachedResult.getDetails();
		});
	}

	@Override
	public boolean isSelectable() {
		ResourceSubtree parent = findOwningConnections();
		// A node with no ResourceSubtree among its ancestors is always selectable.
		return parent == null || parent.isSelectable();
	}

	public boolean isQuickShare() {
		// Only a resource passed in directly as a Message counts; resources looked up in the cache
		// never do.
		return resource instanceof Message;
	}

	public void acceptQuickShare() {
		if(resource instanceof Message) {
			final var message = (Message) resource;
			InvitationManager.INSTANCE.acceptQuickShare(message);
		}
	}

	public void declineQuickShare() {
		if(resource instanceof Message) {
			final var message = (Message) resource;
			InvitationManager.INSTANCE.declineQuickShare(message);
		}
	}

	public void showQuickShareDetails() {
		if(resource instanceof Message) {
			final var message = (Message) resource;
			InvitationManager.INSTANCE.showQuickShareDetails(message);
		}
	}

	/**
	 * Gets the name of the tree node.
	 *
	 * @return the name
	 */
	@Override
	public String getName() {
		FolderResource r = getResource();
		return r == null ? null : r.getName();
	}

	@Override
	public boolean hasChildren() {
		return !children.isEmpty();
	}

	@Override
	public Collection getChildNodes() {
		// Sorted by resource key on every call and returned as a new list, so the map's insertion
		// order is not what the tree shows.
		return children.entrySet().stream()
				.sorted(Map.Entry.comparingByKey(ResourceOrdering.INSTANCE.getComparator()))
				.map(Map.Entry::getValue)
				.toList();
	}

	@Override
	public boolean isFolder() {
		return getConnectionInfo().isFolder();
	}

	public ResourceInfo getConnectionInfo() {
		FolderResource r = getResource();

		if (r == null) {
			// A missing resource yields an empty ResourceInfo, so isFolder and getSettings need no
			// null check.
			return new ResourceInfo();
		}

		return r.getMetadata();
	}

	public StoreColor getSettings() {
		return StoreColor.of(getConnectionInfo().getStoreId());
	}

	/**
	 * Traverses up the tree, looking for the first ResourceSubtree above this one.
	 * @return The owning ResourceSubtree node, or null if not found.
	 */
	private ResourceSubtree findOwningConnections() {
		// The search passes only through ResourceKey ancestors. Any other parent type ends it with
		// null.
		if (getParent() instanceof ResourceSubtree) {
			return (ResourceSubtree)getParent();
		}
		if (getParent() instanceof ResourceKey) {
			return ((ResourceKey) getParent()).findOwningConnections();
		}
		return null;
	}

	/**
	 * Reloads this node and all children of this node, if possible, otherwise does nothing.
	 */
	@Override
	public void refresh() {
		ResourceSubtree parent = findOwningConnections();

		// Without an owning ResourceSubtree no children can be built, and the existing ones are kept.
		if (parent == null) {
			return;
		}

		// Children are replaced wholesale and each is then refreshed, so one call rebuilds the
		// whole subtree.
		children.clear();
		children.putAll(parent.buildChildren(this));

		children.values().forEach(TreeNode::refresh);
	}

	@SuppressWarnings("CompareObjectsWithEquals")
	@Override
	public boolean equals(Object o) {

		if (this == o) {
			return true;
		}

		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}

		ResourceKey other = (ResourceKey)o;

		// Equal when the class and resource id match. Two nodes of one class that both have a null
		// key are equal.
		return Objects.equals(getKey(), other.getKey());
	}

	@Override
	public int hashCode() {
		// The class is hashed to stay consistent with the exact-class check in equals.
		return Objects.hash(getKey(), getClass());
	}

	/**
	 * Gets the icon for the tree node.
	 *
	 * @return the icon key
	 */
	@Override
	public IconKey getIcon() {
		FolderResource r = getResource();
		return r == null ? null : r.getIcon();
	}

	public ConnectionContext getType() {
		FolderResource r = getResource();
		return r == null ? null : r.getResourceType();
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
