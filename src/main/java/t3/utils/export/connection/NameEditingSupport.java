package t3.utils.export.connection;

import java.util.function.Consumer;

import app.utils.TextUtils;
import t3.utils.widgets.EditingSupportBase;

/** Editing support for the name of an import node */
public class NameEditingSupport extends EditingSupportBase {

  final ImportTreeComposite owner;

  public NameEditingSupport(ImportTreeComposite owner) {
    super(owner.viewer);
    this.owner = owner;
  }

  /**
   * A blank or whitespace-only entry restores the base name, so a node never ends up with an empty
   * name. Listeners are told before the viewer refreshes the cell.
   */
  protected void setValue(Object element, Object value) {

    String newName = TextUtils.asString(value).trim();
    ImportNode n = (ImportNode) element; // we know for certain that the element is an Import node

    if (!newName.isEmpty()) {
      n.setName(newName);
    } else {
      n.setName(n.getBaseName());
    }

    owner.listeners.forEach((Consumer<ImportNodeListener>) al -> al.nodeDataChanged(n));
    owner.viewer.update(element, null);
  }

  protected Object getValue(Object element) {
    return ((ImportNode) element).getName();
  }
}
