/*
 * On every selection, copies the checked state of the show-auth-database button into the owning
 * panel's showAuthDatabase flag, keeping the two in sync.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionTracker extends SelectionAdapter {
  final AuthenticationPanel owner;

  SelectionTracker(AuthenticationPanel owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent ev) {
    owner.showAuthDatabase = owner.showAuthDatabaseButton.getSelection();
  }
}
