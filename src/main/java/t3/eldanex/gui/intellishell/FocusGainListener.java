package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * If IntelliShell panel query builder is collapsed when focus gained,
 * automatically expand it.
 */
class FocusGainListener extends FocusAdapter {

  final AbstractIntelliShellPanel owner;

  /**
   * Constructor.
   *
   * @param owner Owner panel.
   */
  FocusGainListener(AbstractIntelliShellPanel owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void focusGained(FocusEvent fe) {
    // Expands only when collapsed, since toggling an expanded builder would collapse it.
    if (owner.queryBuilderCollapsed) {
      owner.toggleVisualQueryBuilder();
    }
  }

}
