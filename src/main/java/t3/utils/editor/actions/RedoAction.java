/*
 * Edit action that redoes the last undone edit in the styled text. It goes through the TextEditing
 * helper rather than a StyledText action, under the general redo command id.
 */
package t3.utils.editor.actions;

import org.eclipse.swt.custom.StyledText;

import app.utils.gui.TextEditing;
import t3.utils.shortcut.ActionId;
import t3.utils.gui.icons.IconKey;

public class RedoAction implements EditAction {
	private StyledText text;

	public RedoAction(StyledText text) {
		this.text = text;
	}

	@Override
	public String getDescription() {
		return "Redo";
	}

	@Override
	public IconKey getIcon() {
		return IconKey.Redo;
	}

	@Override
	public ActionId getCommandId() {
		return ActionId.GENERAL_REDO;
	}

	@Override
	public void execute() {
		TextEditing.redo(text);
	}
}
