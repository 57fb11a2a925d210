/*
 * Edit action that pastes into the styled text by calling StyledText's built-in PASTE action, with
 * the label "Paste", the Paste icon and the code editor paste command id.
 */
package t3.utils.editor.actions;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;

import t3.utils.shortcut.ActionId;
import t3.utils.gui.icons.IconKey;

public class PasteAction implements EditAction {
    private StyledText text;

    public PasteAction(StyledText text) {
        this.text = text;
    }

	@Override
	public String getDescription() {
		return "Paste";
	}

	@Override
	public IconKey getIcon() {
		return IconKey.Paste;
	}

	@Override
	public ActionId getCommandId() {
		return ActionId.CODE_EDITORS_PASTE;
	}

	@Override
	public void execute() {
		text.invokeAction(ST.PASTE);
    }
}
