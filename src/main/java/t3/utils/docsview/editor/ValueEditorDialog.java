package t3.utils.docsview.editor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.utils.codec.ValueCodec;

/**
 * Base of the dialogs that edit one value of a document (multi-line text, arrays, objects, code,
 * regular expressions ...): the value goes in with {@link #setText(Object)} and comes out with
 * {@link #getResult()} after OK. Each kind of dialog keeps its size for the session under its
 * {@link #getDialogId()}.
 */
public abstract class ValueEditorDialog extends Dialog {
    private static final Map<String, IDialogSettings> BOUNDS = new HashMap<>();

    /** Turns values into text and back; null for dialogs that edit plain text. */
    protected final ValueCodec codec;

    protected ValueEditorDialog(Shell parentShell, ValueCodec codec) {
        super(parentShell);
        this.codec = codec;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /** The name the dialog's size is kept under. */
    public abstract String getDialogId();

    /** The value to edit. */
    public abstract void setText(Object value);

    /** The edited value, once the dialog was closed with OK. */
    public abstract Object getResult();

    /** Adds the dialog's own buttons before OK and Cancel; none by default. */
    protected void createAdditionalButtons(Composite parent) {
    }

    @Override
    protected IDialogSettings getDialogBoundsSettings() {
        return BOUNDS.computeIfAbsent(getDialogId(), DialogSettings::new);
    }
}
