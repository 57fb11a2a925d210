/*
 * Calls okPressed on the owning new-connection dialog whenever the main or keypad Enter key is
 * pressed in the widget it listens to.
 */
package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EnterKeyListener extends KeyAdapter {
  EnterKeyListener(NewConnectionDialog owner) {
    this.owner = owner;
  }

  @Override
  public void keyPressed(KeyEvent e) {
    if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
      owner.okPressed();
    }
  }

  final NewConnectionDialog owner;
}
