/*
 * Key adapter that runs the owner's onDelete action only when the pressed key's character is 0x7f
 * and ignores every other key.
 */
package t3.utils.export.connection;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class DeleteKeyHandler extends KeyAdapter {

  final DeletablePanel owner;

  DeleteKeyHandler(DeletablePanel owner) {
    this.owner = owner;
  }

  @Override
  public void keyPressed(KeyEvent e) {
    if (e.character == (char) 0x7f) { // DEL key
      owner.onDelete.run();
    }
  }
}
