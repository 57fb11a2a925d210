/*
 * Common frame of the update prompts: a header with title and description from the subclass, above
 * a read-only, scrolling text box holding the details string, in a resizable dialog with no parent
 * shell. Subclasses provide getTitle, getDescription and the buttons. The UpdateManager is kept
 * here for the package's button listeners, which read updateManager and call setReturnCode and
 * close on the dialog.
 */
package t3.utils.gui.update.dialogs;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.gui.FontFactory;
import app.utils.gui.ThemeFont;
import app.utils.online.updates.UpdateManager;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public abstract class UpdateDialogBase extends TrayDialog {

    protected UpdateManager updateManager;
    protected String details;

    //
    // Constructor
    //

    public UpdateDialogBase(UpdateManager updManager, String details) {
        // A null parent makes the dialog a top-level shell not tied to any window.
        super((Shell) null);
        updateManager = updManager;
        this.details = details;
    }

    //
    // Methods
    //

    /**
     * Re-declared here so the listeners of this package can set the code before closing.
     */
    @Override
    protected void setReturnCode(int code) {
        super.setReturnCode(code);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The shell title and the header label both come from getTitle().
        Shell shell = getShell();
        shell.setText(getTitle());
        shell.setLayout(LayoutFactory.fillDefaults().margins(0, 0).create());

        // The area is built directly instead of through super.createDialogArea, so JFace's default
        // dialog margins are not applied.
        Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(LayoutFactory.fillDefaults().margins(0, 0).create());
        area.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        // Header first, details second: the single-column layout stacks them in call order.
        createHeaderArea(area);
        createDetailsArea(area);

        return area;
    }

    private void createDetailsArea(Composite parent) {
        Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(LayoutFactory.fillDefaults().margins(15, 0).extendedMargins(0, 0, 0, 6).create());
        // Only the details area grabs vertical space, so resizing the dialog gives extra height to
        // the text box while the header keeps its size.
        area.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        Text desc = new Text(area, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        desc.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        desc.setEditable(false);
        // details must not be null; SWT's Text.setText rejects null.
        desc.setText(details);
        UiThread.applyTheme(parent);
    }

    /**
     * Overrides JFace's Dialog.isResizable so the shell can be resized.
     */
    protected boolean isResizable() {
        return true;
    }

    protected void createHeaderArea(Composite parent) {
        Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(LayoutFactory.fillDefaults().margins(0, 0).extendedMargins(0, 0, 0, 9).spacing(0, 0).create());
        area.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

        Composite textarea = new Composite(area, SWT.NONE);
        textarea.setLayout(LayoutFactory.fillDefaults().numColumns(1).extendedMargins(14, 14, 16, 15).spacing(0, 3).create());
        textarea.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

        Label title = new Label(textarea, SWT.NONE);
        title.setFont(FontFactory.getFont(ThemeFont.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        title.setText(getTitle());
        title.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        Label message = new Label(textarea, SWT.NONE);
        message.setFont(FontFactory.getFont(ThemeFont.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
        message.setText(getDescription());
        message.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        UiThread.applyTheme(area);
    }

    protected abstract String getTitle();

    protected abstract String getDescription();
}
