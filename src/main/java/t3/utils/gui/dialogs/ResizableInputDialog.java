package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/** JFace's input dialog, optionally resizable. */
public class ResizableInputDialog extends InputDialog {

    private final boolean resizable;

    public ResizableInputDialog(Shell shell, String title, String message, String initialValue, IInputValidator validator) {
        this(shell, title, message, initialValue, validator, false);
    }

    public ResizableInputDialog(Shell shell, String title, String message, String initialValue, IInputValidator validator,
            boolean resizable) {
        super(shell, title, message, initialValue, validator);
        this.resizable = resizable;
        // the base constructor chose the shell style while the field was still false
        if (resizable) {
            setShellStyle(getShellStyle() | SWT.MAX | SWT.RESIZE);
        }
    }

    @Override
    protected boolean isResizable() {
        return resizable;
    }
}
