/*
 * Wizard dialog for changing an export source, holding the source panel that created it and
 * opening at 799 by 534, scaled through UiThread for the display.
 */
package t3.utils.export.dialog;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

class ExportSourceWizardDialog extends t3.utils.gui.wizard.SourceDialog {

    final ExportSourcePanel owner;

    ExportSourceWizardDialog(ExportSourcePanel exportSourcePanel, Shell shell, IWizard changeSourceWizard) {
        super(shell, changeSourceWizard);
        this.owner = exportSourcePanel;
    }

    @Override
    protected Point getInitialSize() {
        return new Point(t3.utils.swt.UiThread.scaleWidth(799), t3.utils.swt.UiThread.scaleHeight(534));
    }
}
