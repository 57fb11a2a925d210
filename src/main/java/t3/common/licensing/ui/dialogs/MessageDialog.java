package t3.common.licensing.ui.dialogs;

import org.eclipse.swt.widgets.Shell;

/**
 * Tells a signed-in user who has no seat assigned which account to name when asking the licence
 * admin or support for one.
 */
public class MessageDialog extends org.eclipse.jface.dialogs.MessageDialog {

    public MessageDialog(Shell parent, String title) {
        // The message starts empty. Call setEmail before the dialog opens, because the message
        // area is built from it then.
        super(parent, title, null, "", INFORMATION, new String[] {"OK"}, 0);
    }

    public void setEmail(String email) {
        // Each call replaces the whole message.
        message = "Ask your license admin to assign a seat to " + email + ".";
    }
}
