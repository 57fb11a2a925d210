package t3.utils.export.connection;

import org.eclipse.swt.graphics.Color;

import t3.utils.viewers.StyledLabelProvider;

class ColoredLabelProvider extends StyledLabelProvider {

  final NodeIcon owner;

  ColoredLabelProvider(NodeIcon owner) {
    this.owner = owner;
  }

  public String textOf(ImportRow row) {
    return row.getNode().name;
  }

  /**
   * Invalid rows are drawn in the owner's dimmed colour instead of the normal foreground.
   */
  public Color colorOf(ImportRow element) {

    Color result = super.getForeground(element);

    if (!element.isValid()) {
      result = owner.dimmedColor;
    }
    return result;
  }

  @Override
  public Color getForeground(Object element) {
    return this.colorOf((ImportRow) element);
  }

  @Override
  public String getText(Object element) {
    return this.textOf((ImportRow) element);
  }
}
