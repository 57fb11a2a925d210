/*
 * Wraps a wizard in a SourceDialog whose initial size is 520 by 460, each value passed through
 * UiThread scaling, and keeps the CSV export panel it was created for.
 */
package t3.utils.export.dialog;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.wizard.SourceDialog;
import t3.utils.swt.UiThread;

class ExportWizardDialog extends SourceDialog {

    final CsvExportPanel exportWizard;

    ExportWizardDialog(CsvExportPanel dialog, Shell shell, IWizard wizard) {
        super(shell, wizard);
        this.exportWizard = dialog;
    }

    @Override
    protected Point getInitialSize() {
        return new Point(UiThread.scaledWidth(520), UiThread.scaledHeight(460));
    }

}
