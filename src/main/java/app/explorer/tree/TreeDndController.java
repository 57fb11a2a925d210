/*
 * Creates the drag and drop listeners for a tree viewer and the helpers they use. These map a
 * connection root to its bookmark folder, read the key of a resource row, and update a selection
 * tracker after a drop.
 */
package app.explorer.tree;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTargetListener;

import t3.eldanex.gui.bookmarks.FolderEntry;
import t3.eldanex.gui.bookmarks.ItemManager;
import t3.eldanex.gui.dialogs.SelectionTracker;
import app.resource.ResourceDetails;

/**
 * Handles drag and drop for the tree view
 */
public class TreeDndController {

	private static final String SEPARATOR = "_";
	private static final boolean ENABLED = false;

	final TreeViewer viewer;
	/**
	 * Three random code points from 97 to 122, the lowercase letters a to z, joined into a string
	 * such as "kqx". A new value is drawn for each controller.
	 */
	final String prefix = new Random().ints(97, 123).limit(3).collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();


	public TreeDndController(TreeViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * My resources roots map to the root folder and shared folder roots to their database's folder; other
	 * roots give null.
	 */
	static FolderEntry folderFor(ConnectionRoot root) {
		FolderEntry folder = null;
		if (root instanceof MyResourcesRoot) {
			folder = ItemManager.getRootFolder();
		} else if (root instanceof SharedFolderRoot) {
			folder = ItemManager.findFolder(((SharedFolderRoot) root).getDatabase());
		}
		return folder;
	}

	final String keyOf(TreeNode node) {
		// Rows that are not ResourceKey instances have no key and give null.
		if (node instanceof ResourceKey) {
			ResourceKey row = (ResourceKey) node;
			return row.getKey();
		}
		return null;
	}

	public DragSourceListener createDragListener() {
		return new ConnectionDragListener(this);
	}

	public DropTargetListener createDropListener() {
		return new ConnectionDropListener(this,
				viewer);
	}

	final void syncSelection(SelectionTracker tracker, boolean fromSql, List rows) {
		// Unless the change came from SQL, the tracker's selected targets are removed from the
		// item manager by UUID. With a null tracker an empty list is removed.
		if (!fromSql) {
			Deque<ResourceDetails> deque = new LinkedList<>();
			if(tracker != null) {
				deque.addAll(tracker.getSelectedTargets());
			}
			ItemManager.removeItems(deque.stream()
					.map(ResourceDetails::getUuid)
					.toList());
		}
		// Whatever the source, the tracker then stores rows as its selected UUIDs. A null tracker
		// skips this step.
		if(tracker != null) {
			tracker.setSelectedUuids(rows);
		}
	}
}
