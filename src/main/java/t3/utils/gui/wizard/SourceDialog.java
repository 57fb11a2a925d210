package t3.utils.gui.wizard;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The application's wizard dialog. Its size and position can be set before it opens, an
 * {@link ExtendedWizard} gets the left part of the button bar for its own controls, and subclasses
 * can widen when Finish is enabled.
 */
public class SourceDialog extends WizardDialog {

    private final boolean windowsButtonOrder;
    private final boolean helpAvailable;
    private Point size;
    private Point location;

    public SourceDialog(Shell parentShell, IWizard wizard) {
        // Defaults: no extra shell style, no Windows button order, no help button, resizable.
        this(parentShell, wizard, SourceOptions.NONE, false, false, true);
    }

    /**
     * @param windowsButtonOrder puts Finish before Cancel, as on Windows
     * @param helpAvailable shows the help button
     * @param resizable lets the user resize the dialog
     */
    public SourceDialog(Shell parentShell, IWizard wizard, SourceOptions options, boolean windowsButtonOrder,
            boolean helpAvailable, boolean resizable) {
        super(parentShell, wizard);
        this.windowsButtonOrder = windowsButtonOrder;
        this.helpAvailable = helpAvailable;
        // The option's bits are added to the inherited style; RESIZE is then forced on or off
        // whatever either of them had.
        int style = getShellStyle() | options.getStyle();
        setShellStyle(resizable ? style | SWT.RESIZE : style & ~SWT.RESIZE);
        setHelpAvailable(helpAvailable);
    }

    public void setSize(int width, int height) {
        size = new Point(width, height);
        // Before the dialog opens there is no shell, so the size is only kept and read by
        // getInitialSize.
        if (getShell() != null && !getShell().isDisposed()) {
            getShell().setSize(size);
        }
    }

    public void setDialogSize(int width, int height) {
        setSize(width, height);
    }

    public void setLocation(int x, int y) {
        location = new Point(x, y);
        if (getShell() != null && !getShell().isDisposed()) {
            getShell().setLocation(location);
        }
    }

    @Override
    protected Point getInitialSize() {
        // Without a set size JFace computes one.
        return size != null ? size : super.getInitialSize();
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        // Without a set location JFace places the dialog.
        return location != null ? location : super.getInitialLocation(initialSize);
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        // Other wizards get the standard button bar.
        if (!(getWizard() instanceof ExtendedWizard)) {
            return super.createButtonBar(parent);
        }
        Composite bar = new Composite(parent, SWT.NONE);
        // Two columns: the exit bar takes the spare width on the left, the standard buttons stay
        // right-aligned.
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        bar.setLayout(layout);
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Composite exitBar = new Composite(bar, SWT.NONE);
        exitBar.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
        ((ExtendedWizard) getWizard()).createExitBar(exitBar);
        // The standard bar is built inside this one, so the createButtonsForButtonBar override
        // below still runs.
        Control buttons = super.createButtonBar(bar);
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        return bar;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        Button finish = getButton(IDialogConstants.FINISH_ID);
        Button cancel = getButton(IDialogConstants.CANCEL_ID);
        if (finish != null && getWizard() instanceof ExtendedWizard extended) {
            // The label is set after super has created the buttons.
            finish.setText(extended.getFinishLabel());
        }
        if (windowsButtonOrder && finish != null && cancel != null) {
            // moveBelow puts Cancel right after Finish in the child order, which the bar's layout
            // follows.
            cancel.moveBelow(finish);
        }
    }

    @Override
    public Button getButton(int id) {
        return super.getButton(id);
    }

    public boolean isHelpShown() {
        return helpAvailable;
    }

    /**
     * Finish is enabled when this returns true; by default when the wizard can finish.
     */
    protected boolean isFinishEnabled() {
        return getWizard().canFinish();
    }

    public boolean canFinish() {
        return getWizard().canFinish();
    }

    @Override
    public void updateButtons() {
        // Super enables Finish by its own rule; this then overrides it with isFinishEnabled, so it
        // must come after.
        super.updateButtons();
        Button finish = getButton(IDialogConstants.FINISH_ID);
        // updateButtons can run before the buttons exist or after they are disposed.
        if (finish != null && !finish.isDisposed()) {
            finish.setEnabled(isFinishEnabled());
        }
    }

    public void pressNext() {
        // No check is made here whether the button is enabled.
        nextPressed();
    }

    public void pressFinish() {
        finishPressed();
    }
}
