/*
 * Shows each item's target name and flags preview errors on it. When previewErrors holds an entry
 * under that target name, the text turns red and the tooltip shows the stored message. The lookup
 * uses the current target name, so a renamed column no longer matches an error stored under its
 * old name.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

/**
 * ToolTip shows validation results.
 */
class TargetNameLabelProvider extends ColumnLabelProvider {
  private final Color highlightColor = app.utils.gui.ColorUtils.getColor(250, 10, 10);
  final SqlImportPage owner;

  TargetNameLabelProvider(SqlImportPage owner) {
    this.owner = owner;
  }

  @Override
  public Color getForeground(Object element) {
    ImportItem importItem = (ImportItem) element;
    if (owner.previewErrors.containsKey(importItem.getTargetName())) {
      return highlightColor;
    }
    return super.getForeground(element);
  }

  @Override
  public String getToolTipText(Object element) {
    String result =
        owner.previewErrors.get(((ImportItem) element).getTargetName());
    if (result != null) {
      return result;
    }
    return super.getToolTipText(element);
  }

  @Override
  public String getText(Object element) {
    return ((ImportItem) element).getTargetName();
  }
}
