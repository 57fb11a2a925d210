/*
 * Makes a pair of buttons act like radio buttons for choosing one-by-one insertion in the
 * conflicts dialog. Choosing it enables and shows the container that holds that mode's options.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.UiThread;

class ModeToggleSelectionListener extends SelectionAdapter {

  final Button selectedButton;
  final Button otherButton;
  final Composite container;
  final ResolveConflictsDialog owner;

  ModeToggleSelectionListener(ResolveConflictsDialog owner,
      Button selectedButton, Button otherButton, Composite container) {
    this.owner = owner;
    this.selectedButton = selectedButton;
    this.otherButton = otherButton;
    this.container = container;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // Acts only when this button ends up selected, so a deselection leaves the mode as it was. It
    // clears the other button, disables the strategy chooser, and enables and shows the container
    // with all its children.
    if (selectedButton.getSelection()) {
      owner.applyMode = InsertionMode.ONE_BY_ONE;
      owner.strategyChooser.setEnabled(false);
      otherButton.setSelection(false);
      selectedButton.setSelection(true);
      UiThread.setEnabledRecursive(container, true);
      UiThread.setVisible(container, true);
    }
  }
}
