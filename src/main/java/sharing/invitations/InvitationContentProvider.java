/*
 * Builds a flat tree for the resolution panel. Each list item is cast to a Pair whose first item
 * is a ResourceKey, and its resource becomes a parentless root node; every node reports no
 * children.
 */
package sharing.invitations;

import java.util.List;

import org.apache.commons.math3.util.Pair;

import app.explorer.tree.ResourceKey;
import app.explorer.tree.TreeContentProviderBase;

class InvitationContentProvider extends TreeContentProviderBase {

	public InvitationContentProvider(final List snapshotsToRestore) {
		super();
		snapshotsToRestore.forEach(r -> {
			final var folder = ((ResourceKey) ((Pair) r).getFirst()).getResource();
			// Keys without a resource are skipped, so there can be fewer roots than list items.
			if (null != folder) {
				rootNodes.add(folder.createNode(null));
			}
		});

	}

	public Object[] getElements(final Object inputElement) {
		// Returns the input list's own items, not the roots built above; any other input yields an
		// empty array.
		if (inputElement instanceof List) {
			return ((List<?>) inputElement).toArray();
		} else {
			return new Object[0];
		}
	}

	@Override
	public Object[] getChildren(final Object element) {
		return new Object[0];
	}

	public Object getParent(final Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(final Object element) {
		return false;
	}
}
