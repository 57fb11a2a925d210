package app.sharing;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.wizard.SourceDialog;
import t3.utils.gui.wizard.SourceOptions;
import t3.utils.gui.wizards.Placement;

/**
 * The wizard dialog of the sharing screens: it opens at the given place over its parent window
 * and gives access to its wizard.
 */
public class SharingWizardDialog extends SourceDialog {

    private static final int EDGE_MARGIN = 20;

    private final Placement placement;

    /**
     * @param windowsButtonOrder puts Finish before Cancel, as on Windows
     * @param helpAvailable      shows the help button
     * @param resizable          lets the user resize the dialog
     */
    public SharingWizardDialog(Shell parent, IWizard wizard, Placement placement, boolean windowsButtonOrder,
            boolean helpAvailable, boolean resizable) {
        super(parent, wizard, SourceOptions.NONE, windowsButtonOrder, helpAvailable, resizable);
        this.placement = placement;
    }

    /**
     * @return The wizard the dialog shows
     */
    public Wizard getWindow() {
        return (Wizard) getWizard();
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        Point centred = super.getInitialLocation(initialSize);
        Shell parent = getParentShell();
        if (placement == null || placement == Placement.CENTER || parent == null || parent.isDisposed()) {
            return centred;
        }
        Rectangle area = parent.getBounds();
        int x = placement == Placement.RIGHT ? area.x + area.width - initialSize.x - EDGE_MARGIN : area.x + EDGE_MARGIN;
        return new Point(Math.max(area.x, x), centred.y);
    }
}
