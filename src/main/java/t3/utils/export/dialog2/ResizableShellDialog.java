/*
 * A progress dialog whose shell the user can resize.
 */
package t3.utils.export.dialog2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.ProgressDialog;

class ResizableShellDialog extends ProgressDialog {
   final ChartWriter owner;

   ResizableShellDialog(ChartWriter owner, Shell shell, String title, Image image, String message, int imageType, String[] buttonLabels, int defaultIndex) {
      super(shell, title, image, message, imageType, buttonLabels, defaultIndex);
      this.owner = owner;
   }

   public int open() {
      // The style has to be set before super.open creates the shell; RESIZE is added to the fixed
      // style value.
      this.setShellStyle(131104 | SWT.RESIZE);
      return super.open();
   }
}
