/*
 * Edit action whose execute step runs a supplied Runnable. It has the paste-whole-query command id
 * and the label "Paste whole query", and getIcon returns null.
 */
package t3.utils.editor.actions;

import t3.utils.shortcut.ActionId;
import t3.utils.gui.icons.IconKey;

public class PasteWholeQueryAction implements EditAction {
	private Runnable runnable;

	public PasteWholeQueryAction(Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public String getDescription() {
		return "Paste whole query";
	}

	@Override
	public IconKey getIcon() {
		return null;
	}

	@Override
	public ActionId getCommandId() {
		return ActionId.COLLECTION_PASTE_WHOLE_QUERY;
	}

	@Override
	public void execute() {
		runnable.run();
	}
}
