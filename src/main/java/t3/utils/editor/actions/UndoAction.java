/*
 * Edit action that undoes the last edit in the styled text. It goes through the TextEditing helper
 * rather than a StyledText action, under the general undo command id.
 */
package t3.utils.editor.actions;

import org.eclipse.swt.custom.StyledText;

import app.utils.gui.TextEditing;
import t3.utils.shortcut.ActionId;
import t3.utils.gui.icons.IconKey;

public class UndoAction implements EditAction {
	private StyledText text;

	public UndoAction(StyledText text) {
        this.text = text;
    }

	@Override
	public String getDescription() {
		return "Undo";
	}

	@Override
	public IconKey getIcon() {
		return IconKey.Undo;
	}

	@Override
	public ActionId getCommandId() {
		return ActionId.GENERAL_UNDO;
	}

	@Override
	public void execute() {
		TextEditing.undo(text);
    }
}
