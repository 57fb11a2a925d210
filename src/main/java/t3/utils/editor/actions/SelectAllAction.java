/*
 * Edit action that selects all of the styled text by calling StyledText's built-in SELECT_ALL
 * action, with the label "Select all", the SelectAll icon and the general select-all command id.
 */
package t3.utils.editor.actions;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;

import t3.utils.shortcut.ActionId;
import t3.utils.gui.icons.IconKey;

public class SelectAllAction implements EditAction {
	private StyledText text;

	public SelectAllAction(StyledText text) {
		this.text = text;
	}

	@Override
	public String getDescription() {
		return "Select all";
	}

	@Override
	public IconKey getIcon() {
		return IconKey.SelectAll;
	}

	@Override
	public ActionId getCommandId() {
		return ActionId.GENERAL_SELECT_ALL;
	}

	@Override
	public void execute() {
		text.invokeAction(ST.SELECT_ALL);
	}
}
