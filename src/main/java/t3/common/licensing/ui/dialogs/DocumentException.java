package t3.common.licensing.ui.dialogs;

import org.eclipse.swt.widgets.Shell;

/**
 * Explains to the user why a usage-token notice is shown.
 */
public class DocumentException extends org.eclipse.jface.dialogs.MessageDialog {

    public DocumentException(Shell parent, String message) {
        // Has a fixed title and a warning icon. OK is the only button and the default one (index
        // 0).
        super(parent, "Usage token", null, message, WARNING, new String[] {"OK"}, 0);
    }
}
