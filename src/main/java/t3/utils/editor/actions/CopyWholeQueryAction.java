/*
 * Edit action whose execute step runs a supplied Runnable. It has the copy-whole-query command id
 * and the label "Copy whole query", and getIcon returns null.
 */
package t3.utils.editor.actions;

import t3.utils.shortcut.ActionId;
import t3.utils.gui.icons.IconKey;

public class CopyWholeQueryAction implements EditAction {
	private Runnable runnable;

	public CopyWholeQueryAction(Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public String getDescription() {
		return "Copy whole query";
	}

	@Override
	public IconKey getIcon() {
		return null;
	}

	@Override
	public ActionId getCommandId() {
		return ActionId.COLLECTION_COPY_WHOLE_QUERY;
	}

	@Override
	public void execute() {
		runnable.run();
	}
}
