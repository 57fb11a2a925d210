/*
 * Contract for an editor command: its label, icon, shortcut command id and the step that carries
 * it out.
 */
package t3.utils.editor.actions;

import t3.utils.shortcut.ActionId;
import t3.utils.gui.icons.IconKey;

public interface EditAction {
	String getDescription();

	IconKey getIcon();

	ActionId getCommandId();

	void execute();
}
