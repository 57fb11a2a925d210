/*
 * Edit action that copies the styled text's selection by calling StyledText's built-in COPY
 * action, with the label "Copy", the Copy icon and the code editor copy command id.
 */
package t3.utils.editor.actions;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;

import t3.utils.shortcut.ActionId;
import t3.utils.gui.icons.IconKey;

public class CopyAction implements EditAction {
	private StyledText text;

	public CopyAction(StyledText text) {
		this.text = text;
	}

	@Override
	public String getDescription() {
		return "Copy";
	}

	@Override
	public IconKey getIcon() {
		return IconKey.Copy;
	}

	@Override
	public ActionId getCommandId() {
		return ActionId.CODE_EDITORS_COPY;
	}

	@Override
	public void execute() {
		text.invokeAction(ST.COPY);
	}
}
