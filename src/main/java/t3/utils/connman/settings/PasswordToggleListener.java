/*
 * Toggles a password field between masked and plain text each time its tool item is selected,
 * swapping the item's icon to match.
 */
package t3.utils.connman.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

class PasswordToggleListener extends SelectionAdapter {

    final Text passwordField;
    final ToolItem toggleItem;
    final AiSettingsPanel owner;

    PasswordToggleListener(AiSettingsPanel owner, Text passwordField, ToolItem toggleItem) {
        super();

        this.owner = owner;
        this.passwordField = passwordField;
        this.toggleItem = toggleItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // In SWT an echo char of '\0' means the text is shown as typed, so that state switches to
        // the owner's mask character and the icon then offers to show the text again.
        if (passwordField.getEchoChar() == '\0') {
            passwordField.setEchoChar(this.owner.echoChar);
            toggleItem.setImage(IconManager.getIcon(IconKey.ShowPassword));

        } else {
            passwordField.setEchoChar('\0');
            toggleItem.setImage(IconManager.getIcon(IconKey.HidePassword));
        }
    }
}
