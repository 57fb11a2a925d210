package sharing.invitations;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import app.resource.Message;

/**
 * Shows a Quick Share request someone sent: who sends which resource. {@link #open()} answers 0
 * when the user accepts it, -1 when the user declines it and 1 when the user decides later.
 */
public class QuickShareDialog {
    private final Shell shell;
    private final Message quickShare;

    public QuickShareDialog(Shell shell, Message quickShare) {
        this.shell = shell;
        this.quickShare = quickShare;
    }

    public int open() {
        String sender = quickShare.getSender() == null ? "Someone" : quickShare.getSender().getDisplayName();
        String kind = quickShare.getResourceType() == null ? "resource" : quickShare.getResourceType().getDescription();
        // Button 0, Accept, is the default button.
        MessageDialog dialog = new MessageDialog(shell, "Quick Share request", null,
                String.format("%s would like to share the %s \"%s\" with you.%n%nWould you like to save it to your resources?",
                        sender, kind, quickShare.getName()),
                MessageDialog.QUESTION, 0, "Accept", "Decline", "Later");
        int choice = dialog.open();
        // The index of the pressed button is 0 for Accept, 1 for Decline and 2 for Later. Any
        // result other than 0 or 1, such as closing the window, maps to 1.
        if (choice == 1) {
            return -1;
        }
        return choice == 0 ? 0 : 1;
    }
}
