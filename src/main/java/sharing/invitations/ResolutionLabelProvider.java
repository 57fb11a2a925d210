/*
 * Renders the resolution column for each row from the panel's stored choice. Folder nodes get
 * folder wording and other nodes get single-resource wording.
 */
package sharing.invitations;

import org.eclipse.jface.viewers.StyledString;

import app.explorer.tree.TreeNode;
import t3.utils.widgets.StyledLabelProviderBase;

class ResolutionLabelProvider extends StyledLabelProviderBase {

	final ResolutionPanel panel;

	ResolutionLabelProvider(final ResolutionPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	protected boolean isEnabledFor(Object element) {
		// Rows follow the tree's enabled state.
		return panel.tree.isEnabled();
	}

	@Override
	protected StyledString getStyledText(Object element) {
		if (element instanceof TreeNode) {
			final TreeNode node = (TreeNode) element;
			return new StyledString(node.isFolder()
					? panel.resolve(element).getTextToDisplayFolder()
					: panel.resolve(element).getTextToDisplay());
		} else {
			return new StyledString("");
		}
	}
}
