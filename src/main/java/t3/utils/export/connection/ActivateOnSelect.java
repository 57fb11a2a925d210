/*
 * Selection adapter that calls activate() on its SourceView whenever the widget it listens to
 * fires a selection, ignoring the event's details.
 */
package t3.utils.export.connection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActivateOnSelect extends SelectionAdapter {

  final SourceView owner;

  ActivateOnSelect(SourceView owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent ev) {
    owner.activate();
  }
}
