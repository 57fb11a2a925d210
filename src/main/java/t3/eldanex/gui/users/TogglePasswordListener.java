/*
 * Toggles the password field between masked and plain text, and swaps the tool item's icon to
 * match.
 */
package t3.eldanex.gui.users;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

class TogglePasswordListener extends SelectionAdapter {
    @Override
    public void widgetSelected(SelectionEvent event) {
        // An echo char of '\0' means the text is shown in clear. Restoring the tab's saved echo
        // char masks it again, and the icon then offers to show it.
        if (tab.passwordText.getEchoChar() == '\0') {
            tab.passwordText.setEchoChar(tab.echoChar);
            toggleItem.setImage(IconManager.getIcon(IconKey.ShowPassword));
        } else {
            // Setting '\0' turns masking off, so the icon switches to the hide action.
            tab.passwordText.setEchoChar('\0');
            toggleItem.setImage(IconManager.getIcon(IconKey.HidePassword));
        }
    }

    final ToolItem toggleItem;
    final UserTab tab;

    TogglePasswordListener(UserTab tab, ToolItem toggleItem) {
        this.tab = tab;
        this.toggleItem = toggleItem;
    }
}
