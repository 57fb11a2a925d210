/*
 * Shows a dialog titled Task saved that reports a successful save and offers to open the Task
 * Viewer. The body is a two-column row holding the system information icon and the message. The
 * button bar holds Open Task Viewer under OK_ID as the default button and Close under CANCEL_ID,
 * so the caller reads the choice from the dialog's return code.
 */
package app.tasks;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.OperatingSystem;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

public class TaskSavedDialog extends BaseDialog {

    public TaskSavedDialog(final Shell parentShell) {
        super(parentShell);
    }

    @Override
    public void create() {
        super.create();

        // The title is set after super.create() because the shell exists only once creation has
        // run.
        getShell().setText("Task saved");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        container.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        // Two columns place the icon and the message side by side, with 10-pixel margins around
        // them.
        container.setLayout(LayoutFactory.fillDefaults().numColumns(2).margins(10, 10).create());

        // The display owns this system image, so the dialog must not dispose it.
        Image inlImage = getShell().getDisplay().getSystemImage(SWT.ICON_INFORMATION);

        Label imageLabel = new Label(container, SWT.NONE);

        imageLabel.setImage(inlImage);
        imageLabel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(10, 0).create());

        Label nameLabel = new Label(container, SWT.NONE);

        nameLabel.setText("Your Task was saved successfully.\n\nWould you like to open the Task Viewer now?");
        // Only the message column grabs extra horizontal space, so the icon keeps its natural
        // width.
        nameLabel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.BEGINNING, SWT.CENTER).create());

        return container;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Only the button order depends on the platform: Open Task Viewer comes first on Windows
        // and Close comes first elsewhere. In both cases Open Task Viewer is the default button.
        if (OperatingSystem.isWindows()) {
            createButton(parent, IDialogConstants.OK_ID, "Open Task Viewer", true);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
        } else {
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
            createButton(parent, IDialogConstants.OK_ID, "Open Task Viewer", true);
        }
    }
}
