/*
 * Shows a JFace message dialog whose buttons are a JAAS confirmation callback's options, and
 * writes the pressed button's index back into that callback.
 */
package t3.utils.connman.jaas;

import javax.security.auth.callback.ConfirmationCallback;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

class ConfirmationDialog extends MessageDialog {
  final KerberosCallbackHandler owner;
  final ConfirmationCallback callback;

  ConfirmationDialog(final KerberosCallbackHandler handler, Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex, ConfirmationCallback callback) {
      super(parentShell, dialogTitle,  dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
      owner = handler;
      this.callback = callback;
  }

  /**
   * MessageDialog gives each button an id equal to its label's index, so selection is the position
   * of the chosen option. Closing the window without a button never reaches this method, so
   * nothing is set here.
   */
  @Override
  protected void buttonPressed(int selection) {
      this.callback.setSelectedIndex(selection);
      this.close();
  }
}
