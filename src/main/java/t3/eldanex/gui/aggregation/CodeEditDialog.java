package t3.eldanex.gui.aggregation;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.editor.CodeFormat;
import t3.utils.editor.code.CodeEditor;

/**
 * Shows why some code could not be used (e.g. a query that failed to paste) together with the
 * code, which the user can correct and copy.
 */
public class CodeEditDialog extends Dialog {
    /**
     * One above the client base id, so the Copy button cannot clash with the standard dialog
     * button ids such as Close.
     */
    private static final int COPY_ID = IDialogConstants.CLIENT_ID + 1;

    private final String title;
    private final String message;
    /**
     * Kept in step with the editor on every edit, so getText still answers after the dialog has
     * closed and its widgets are disposed.
     */
    private String text;
    private CodeEditor editor;

    public CodeEditDialog(Shell shell, String title, String message, String text) {
        super(shell);
        this.title = title;
        this.message = message;
        // A null text becomes empty, so the editor and the Copy check never see null.
        this.text = text == null ? "" : text;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Label label = new Label(area, SWT.WRAP);
        label.setText(message);
        label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        editor = new CodeEditor(area, SWT.BORDER, CodeFormat.JAVA_JSON, CodeEditor.LINE_NUMBERS);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 600;
        data.heightHint = 300;
        editor.setLayoutData(data);
        editor.setText(text);
        // Copies each edit out of the widget while it still exists.
        editor.addModifyListener(e -> text = editor.getText());
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, COPY_ID, "Copy", false);
        // The default button, so Enter closes the dialog rather than copying.
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == COPY_ID) {
            // An empty text leaves the clipboard as it was.
            if (text.isEmpty()) {
                return;
            }
            // The clipboard holds system resources; it is disposed once the contents are handed
            // over.
            Clipboard clipboard = new Clipboard(getShell().getDisplay());
            clipboard.setContents(new Object[] {text}, new Transfer[] {TextTransfer.getInstance()});
            clipboard.dispose();
        } else {
            // Every button other than Copy closes the dialog.
            close();
        }
    }

    /** The code as the user left it. */
    public String getText() {
        return text;
    }
}
