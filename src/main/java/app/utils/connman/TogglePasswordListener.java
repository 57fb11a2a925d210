/*
 * Toggles masking of the authentication panel's secret access key field and swaps the toolbar icon
 * to match.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

class TogglePasswordListener extends SelectionAdapter {

    final AuthenticationPanel owner;

    final ToolItem toggleItem;

    TogglePasswordListener(AuthenticationPanel authenticationPanel, ToolItem toggleItem) {
        this.toggleItem = toggleItem;
        owner = authenticationPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // An echo char of '\0' means the text is shown, so the field is masked with the panel's
        // echo char and the icon becomes ShowPassword; otherwise masking is removed and the icon
        // becomes HidePassword.
        if (owner.secretAccessKeyText.getEchoChar() == '\0') {
            owner.secretAccessKeyText.setEchoChar(owner.echoChar);
            this.toggleItem.setImage(IconManager.getIcon(IconKey.ShowPassword));
        } else {
            owner.secretAccessKeyText.setEchoChar('\0');
            this.toggleItem.setImage(IconManager.getIcon(IconKey.HidePassword));
        }
    }
}
