package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener for format code toolbar action.
 */
class FormatCodeListener extends SelectionAdapter {

  final EditorToolbar owner;

  /**
   * Constructor.
   *
   * @param owner Owner toolbar.
   */
  FormatCodeListener(EditorToolbar owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent se) {
    // Runs the owning toolbar's editor formatter; the toolbar only adds this listener when
    // FLAG_FORMAT is set.
    owner.editor.formatCode();
  }

}
