/*
 * Shows the no-license content in a standalone dialog centred on its parent. It closes with return
 * code 2 when that content runs its callback, or through its single Close button.
 */
package t3.eldanex.gui.activation2;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class NoLicenseDialog extends TrayDialog
{
    /**
     * Distinct from the OK (0) and Cancel (1) ids, so callers can tell the no-license action
     * apart.
     */
    public static final int RETURN_CODE_NO_LICENSE = 2;

    public NoLicenseDialog(Shell shell)
    {
        super(shell);
    }

    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText("No active license");
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Runnable runnable = () ->
        {
            setReturnCode(RETURN_CODE_NO_LICENSE);
            close();
        };

        // The page object only builds its content into this dialog; the callback sets the return
        // code before closing.
        final NoLicensePage page = new NoLicensePage("");
        return page.createNoLicenseContent(parent, runnable);
    }

    @Override
    protected void initializeBounds()
    {
        super.initializeBounds();
        // Uses the initial size as the minimum, so the shell cannot shrink below it.
        getShell().setMinimumSize(getShell().getSize());
    }

    @Override
    protected Point getInitialLocation(Point initialSize)
    {
        final Shell parentShell = getParentShell();

        Rectangle r = parentShell.getBounds();

        // Centres on the parent: bounds (100, 50, 800x600) and size 400x300 give (300, 200).
        int x = (r.width - initialSize.x) / 2 + r.x;
        int y = (r.height - initialSize.y) / 2 + r.y;

        return new Point(x, y);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, IDialogConstants.CANCEL_ID, "Close", false);
    }
}
