/*
 * Opens a dialog to change the line limit of the raw shell output tab, prefilled with the owner's
 * current limit. A value above 10,000 needs the owner's extra confirmation; if that is declined
 * nothing is stored. An accepted value is written to the limit store and the IntelliShell
 * settings, and the owner's limit is then read back from those settings.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.prefs.LimitStore;
import t3.utils.ad.settings.IntelliShellSettings;

/**
 * Listener for setting output limits.
 */
class OutputLimitListener extends SelectionAdapter {

  final LimitStore settings;
  final IntelliShellTab owner;

  /**
   * Constructor.
   *
   * @param owner Owner window.
   * @param settings Output limit settings.
   */
  OutputLimitListener(IntelliShellTab owner, LimitStore settings) {
    super();
    this.owner = owner;
    this.settings = settings;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void widgetSelected(SelectionEvent se) {
    InputDialog inputDialog = new InputDialog(owner.getShell(),
        "Limit Output Lines",
        "Set shell output limit for raw shell output tab (default: 10,000): ",
        String.valueOf(owner.outputLimit),
        new PositiveIntegerValidator(this));
    int dialogResult = inputDialog.open();
    if (dialogResult == Window.OK) {
      // Parsing relies on the dialog's validator having accepted the text before OK could be
      // pressed.
      int limit = Integer.parseInt(inputDialog.getValue());
      if (limit > 10000
          && !owner.confirmHighLimit()) {
        return;
      }

      settings.setLimit(limit);
      IntelliShellSettings uiSettings = new IntelliShellSettings();
      uiSettings.setRawShellOutputLimit(limit);
      owner.outputLimit = uiSettings.getRawShellOutputLimit();
    }
  }

}
