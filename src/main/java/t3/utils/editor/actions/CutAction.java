/*
 * Edit action that cuts the styled text's selection by calling StyledText's built-in CUT action,
 * with the label "Cut", the Cut icon and the code editor cut command id.
 */
package t3.utils.editor.actions;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;

import t3.utils.shortcut.ActionId;
import t3.utils.gui.icons.IconKey;

public class CutAction implements EditAction {
	private StyledText text;

	public CutAction(StyledText text) {
        this.text = text;
    }

	@Override
	public String getDescription() {
		return "Cut";
	}

	@Override
	public IconKey getIcon() {
		return IconKey.Cut;
	}

	@Override
	public ActionId getCommandId() {
		return ActionId.CODE_EDITORS_CUT;
	}

	@Override
	public void execute() {
		text.invokeAction(ST.CUT);
    }
}
