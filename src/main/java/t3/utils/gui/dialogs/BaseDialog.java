package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the application's JFace dialogs: a window title, an optional bold header line above the
 * content, OK/Cancel buttons by default, optional resizing, and a hook that fills the fields once
 * the dialog's controls exist ({@link #initValues()} and its synonyms).
 */
public abstract class BaseDialog extends Dialog {

    private final boolean resizable;
    private String dialogTitle;
    private Label header;
    private String headerText;

    protected BaseDialog(Shell parentShell) {
        this(parentShell, false);
    }

    protected BaseDialog(Shell parentShell, boolean resizable) {
        super(parentShell);
        this.resizable = resizable;
        // Dialog's constructor read isResizable() before the field was set.
        setShellStyle(resizable ? getShellStyle() | SWT.RESIZE | SWT.MAX : getShellStyle());
    }

    @Override
    protected boolean isResizable() {
        return resizable;
    }

    /** The window's title. */
    public void setDialogTitle(String title) {
        this.dialogTitle = title;
        // Before create() the title is only stored, and configureShell applies it.
        if (getShell() != null && !getShell().isDisposed()) {
            getShell().setText(title);
        }
    }

    /** The bold line above the dialog's content; empty or null hides it. */
    public void setHeaderText(String text) {
        this.headerText = text;
        // Before the dialog area exists the text is only stored, and createDialogArea applies it.
        if (header != null && !header.isDisposed()) {
            boolean show = text != null && !text.isEmpty();
            header.setText(show ? text : "");
            header.setVisible(show);
            ((GridData) header.getLayoutData()).exclude = !show;
            // Lays out the whole area again, since the header's height changed.
            header.getParent().layout(true, true);
        }
    }

    /**
     * Sets the header line, not the window title; setDialogTitle does that.
     */
    public void setTitle(String text) {
        setHeaderText(text);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        if (dialogTitle != null) {
            newShell.setText(dialogTitle);
        }
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        header = new Label(area, SWT.WRAP);
        header.setFont(JFaceResources.getBannerFont());
        header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
                area.getLayout() instanceof GridLayout ? ((GridLayout) area.getLayout()).numColumns : 1, 1));
        setHeaderText(headerText);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        addDefaultButtons(parent);
    }

    /** OK (default) and Cancel. */
    protected void addDefaultButtons(Composite parent) {
        // OK is the default button, taking Enter.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    public void create() {
        super.create();
        // These hooks run only after super.create() has made the controls, and in this order. All
        // three are empty here.
        initValues();
        initializeState();
        loadInitialState();
    }

    /** Fills the controls once they exist; subclasses override it (or one of the synonyms). */
    protected void initValues() {
    }

    protected void initializeState() {
    }

    protected void loadInitialState() {
    }

    /** Resizes the window to fit its content after controls were added or shown. */
    protected void updateShellSize() {
        Shell shell = getShell();
        if (shell == null || shell.isDisposed()) {
            return;
        }
        Point preferred = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        Point current = shell.getSize();
        // Width never shrinks below the current one, while height always follows the content,
        // growing or shrinking.
        shell.setSize(Math.max(current.x, preferred.x), preferred.y);
        shell.layout(true, true);
    }
}
