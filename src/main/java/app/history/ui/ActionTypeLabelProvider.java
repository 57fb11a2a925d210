/*
 * Gives a history table column the text for each row's action type: Update or Delete from the row
 * document's payload, and Not Defined for any other value.
 */
package app.history.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class ActionTypeLabelProvider extends ColumnLabelProvider {

  final CollectionHistoryTab panel;

  ActionTypeLabelProvider(CollectionHistoryTab panel) {
    this.panel = panel;
  }

  @Override
  public String getText(Object element) {
    ConflictItem item = (ConflictItem) element;
    var text = "Not Defined";
    switch (item.document.getPayload()) {
    case Update:
      text = "Update";
      break;
    case Delete:
      text = "Delete";
    default:
    }
    return text;
  }

}
