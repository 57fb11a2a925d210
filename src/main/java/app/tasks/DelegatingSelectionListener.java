package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DelegatingSelectionListener extends SelectionAdapter {

  final SqlToMongoListener holder;
  final AlwaysUpdateListener owner;

  DelegatingSelectionListener(AlwaysUpdateListener dropdownSelectionListener, SqlToMongoListener sqlToMongoListener) {
    owner = dropdownSelectionListener;
    holder = sqlToMongoListener;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // The handler is read per selection, so it may be set later; while null, selections do
    // nothing.
    if (holder.handler != null)
      holder.handler.accept(e);
  }
  
}
