/*
 * Lets a user pick a conflict resolution per row in a column editor. Reads go through the panel's
 * resolve method. Writes go into the panel's resolutionsByKey map under the row's key. Options
 * come from ConflictResolution.getValues, so CANCEL is never offered. Reading a cell also records
 * the row as selectedInvitation, which decides whether folder wording is used.
 */
package sharing.invitations;

import java.util.Objects;

import org.eclipse.jface.viewers.ColumnViewer;

import app.explorer.tree.ResourceKey;
import app.explorer.tree.TreeNode;
import t3.utils.widgets.ColumnEditingSupport;

public class ResolutionEditingSupport extends ColumnEditingSupport {
	private TreeNode selectedInvitation;
	final ResolutionPanel panel;

	public ResolutionEditingSupport(final ResolutionPanel panel, final ColumnViewer viewer) {
		super(viewer);
		this.panel = panel;
	}

	protected String getDisplayText(final ConflictResolution resolution) {
		// A null value shows as KEEP_EXISTING, the same default resolve uses for unset keys.
		final ConflictResolution actualResolution = Objects.requireNonNullElse(resolution,
				ConflictResolution.KEEP_EXISTING);
		// Depends on findResolution having run for the row first; until any TreeNode is read,
		// single-resource wording is used.
		if (selectedInvitation != null && selectedInvitation.isFolder()) {
			return actualResolution.getTextToDisplayFolder();
		} else {
			return actualResolution.getTextToDisplay();
		}
	}

	protected ConflictResolution findResolution(Object element) {
		if (element instanceof TreeNode) {
			selectedInvitation = (TreeNode) element;
		}
		return panel.resolve(element);
	}

	protected void setResolution(Object element, ConflictResolution value) {
		// Only ResourceKey rows are stored; any other element keeps resolving to CANCEL.
		if (element instanceof ResourceKey) {
			final ResourceKey node = (ResourceKey) element;
			panel.resolutionsByKey.put(node.getKey(), value);
		}
	}

	protected ConflictResolution[] getResolutionOptions(Object element) {
		return ConflictResolution.getValues();
	}

	@Override
	protected Object[] getOptions(Object element) {
		return getResolutionOptions(element);
	}

	@Override
	protected void setCellValue(Object element, Object value) {
		setResolution(element, (ConflictResolution) value);
	}

	@Override
	protected Object getCellValue(Object element) {
		return findResolution(element);
	}

	@Override
	protected String getValueText(Object value) {
		return getDisplayText((ConflictResolution) value);
	}
}
