package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A modal JFace dialog with a title, a preferred size, optional resizing and, when given a
 * settings key, a size and position remembered (for the session) under that key.
 */
public abstract class ModalDialog extends Dialog {

    /**
     * In-memory settings shared by every subclass: bounds last for the session only, and each
     * dialog needs its own key.
     */
    private static final IDialogSettings BOUNDS = new DialogSettings("dialogs");

    private final String settingsKey;
    private final boolean resizable;
    private String dialogTitle;
    private Point dialogSize;

    protected ModalDialog(Shell parentShell) {
        this(parentShell, null, false);
    }

    protected ModalDialog(Shell parentShell, String settingsKey, boolean resizable) {
        super(parentShell);
        this.settingsKey = settingsKey;
        this.resizable = resizable;
    }

    @Override
    protected boolean isResizable() {
        return resizable;
    }

    @Override
    protected IDialogSettings getDialogBoundsSettings() {
        if (settingsKey == null) {
            // null turns off remembering the bounds for this dialog.
            return null;
        }
        IDialogSettings section = BOUNDS.getSection(settingsKey);
        // The section is made on first use, so there is always a place to store the bounds when
        // the dialog closes.
        return section != null ? section : BOUNDS.addNewSection(settingsKey);
    }

    public void setDialogTitle(String title) {
        this.dialogTitle = title;
        // Before open there is no shell; the stored title is then applied in configureShell.
        if (getShell() != null && !getShell().isDisposed()) {
            getShell().setText(title);
        }
    }

    public void setTitle(String title) {
        setDialogTitle(title);
    }

    /** The size the dialog opens with (unless a remembered size applies). */
    public void setDialogSize(int width, int height) {
        this.dialogSize = new Point(width, height);
    }

    public void setInitialSize(int width, int height) {
        setDialogSize(width, height);
    }

    @Override
    protected Point getInitialSize() {
        Point computed = super.getInitialSize();
        // Without a preset size, the computed size applies as is.
        if (dialogSize == null) {
            return computed;
        }
        IDialogSettings remembered = getDialogBoundsSettings();
        // Once a width has been remembered, super's size, which already applies it, wins over the
        // preset one.
        if (remembered != null && remembered.get("DIALOG_WIDTH") != null) {
            return computed;
        }
        return new Point(dialogSize.x, dialogSize.y);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        if (dialogTitle != null) {
            newShell.setText(dialogTitle);
        }
    }

    /** A wrapped line of text explaining the dialog, across the area. */
    protected Label addDescription(Composite area, String text) {
        Label label = new Label(area, SWT.WRAP);
        label.setText(text);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return label;
    }

    /** A grey wrapped note, across the area. */
    protected Label addNote(Composite area, String text) {
        Label label = addDescription(area, text);
        label.setForeground(area.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        return label;
    }
}
