/*
 * Hosts the two-column tree where each incoming resource gets a conflict resolution. It wires the
 * content provider, the label provider and the editing support to itself. It also holds
 * resolutionsByKey, which resolve reads for labels and cells and which the editor writes.
 */
package sharing.invitations;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

import app.explorer.tree.ResourceKey;
import t3.utils.widgets.StyledLabelProviderBase;
import t3.utils.widgets.TreeCellEditor;
import t3.utils.widgets.TreeViewerPanel;

public class ResolutionPanel extends TreeViewerPanel {

	protected final Map resolutionsByKey;

	@SuppressWarnings("unchecked")
	public ResolutionPanel(final Composite parent, final List snapshotsToRestore) {
		super(parent, new InvitationContentProvider(snapshotsToRestore));
		// The map is synchronized and keeps insertion order, so getResolutions returns choices in
		// the order they were first set.
		resolutionsByKey = Collections.synchronizedMap(new LinkedHashMap<>());
	}

	@Override
	protected StyledLabelProviderBase createContentProvider() {
		return new ResolutionLabelProvider(this);
	}

	@Override
	protected TreeCellEditor createEditingSupport(final TreeViewer viewer) {
		return new ResolutionEditingSupport(this, viewer);
	}

	@Override
	protected int getColumnCount() {
		return 2;
	}

	public Map getResolutions() {
		return resolutionsByKey;
	}

	final ConflictResolution resolve(Object element) {
		if (element instanceof ResourceKey) {
			final ResourceKey node = (ResourceKey) element;
			// The field is assigned only after super returns, so a call made during the superclass
			// constructor sees null and gets CANCEL.
			if (null != resolutionsByKey) {
				// A key with no stored choice resolves to KEEP_EXISTING.
				return (ConflictResolution) resolutionsByKey.getOrDefault(node.getKey(),
						ConflictResolution.KEEP_EXISTING);
			} else {
				return ConflictResolution.CANCEL;
			}
		}
		return ConflictResolution.CANCEL;
	}
}
