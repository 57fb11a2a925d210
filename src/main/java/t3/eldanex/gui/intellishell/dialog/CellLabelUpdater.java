/*
 * Cell label provider for the owning IntelliShellScriptTab whose update does nothing, so cells
 * keep whatever text and image they already have.
 */
package t3.eldanex.gui.intellishell.dialog;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;

/** Cell label provider that leaves the cells unchanged. */
class CellLabelUpdater extends CellLabelProvider {
  final IntelliShellScriptTab owner;

  CellLabelUpdater(IntelliShellScriptTab owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void update(ViewerCell viewercell) {}
}
