package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/** Shows or masks the Kerberos password and swaps the tool item's icon to match. */
class RevealPasswordListener extends SelectionAdapter {

    final AuthenticationPanel owner;
    final ToolItem toolItem;

    RevealPasswordListener(AuthenticationPanel owner, ToolItem toolItem) {
        this.owner = owner;
        this.toolItem = toolItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // An echo char of '\0' means the password is shown in clear, so this branch masks it again
        // with the panel's echo char.
        if (owner.kerberosPasswordText.getEchoChar() == '\0') {
            owner.kerberosPasswordText.setEchoChar(owner.echoChar);
            toolItem.setImage(IconManager.getIcon(IconKey.ShowPassword));
        } else {
            // Clearing the echo char reveals the text, and the icon then offers to hide it.
            owner.kerberosPasswordText.setEchoChar('\0');
            toolItem.setImage(IconManager.getIcon(IconKey.HidePassword));
        }
    }
}
