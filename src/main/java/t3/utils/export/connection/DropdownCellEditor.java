/*
 * Each activation registers a CommitOnSelect listener on the underlying Combo or CCombo and then
 * opens its drop-down list.
 */
package t3.utils.export.connection;

import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/** Read-only combo cell editor that opens its list when activated */
class DropdownCellEditor extends ComboBoxViewerCellEditor {

  DropdownCellEditor(Composite parent) {
    super(parent, SWT.READ_ONLY);
  }

  @Override
  public void activate() {

    super.activate();

    // Stays a no-op when the control is neither a Combo nor a CCombo, so activation still
    // completes without opening a list.
    Runnable open = () -> {
    };

    CommitOnSelect commitOnSelect = new CommitOnSelect(this);

    if (getControl() instanceof Combo) {
      Combo combo = (Combo) getControl();
      combo.addSelectionListener(commitOnSelect);
      open = () -> {
        combo.setListVisible(true);
      };
    } else if (getControl() instanceof CCombo) {
      CCombo cc = (CCombo) getControl();
      cc.addSelectionListener(commitOnSelect);
      open = () -> {
        cc.setListVisible(true);
      };
    }

    // Opening is deferred with asyncExec, so the list opens after the current activation event has
    // been handled.
    Display.getCurrent().asyncExec(open);
  }
}
