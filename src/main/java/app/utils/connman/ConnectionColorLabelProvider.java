/*
 * Supplies the text and foreground colour for a tree column of ConnectionConfig elements. Configs
 * that the shared ConnectionHighlighter reports as highlighted are drawn in the system dark gray.
 * Any other element falls back to the inherited colour and gets empty text.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

class ConnectionColorLabelProvider
    extends ColumnLabelProvider
{

  final ConnectionHighlighter highlighter;

  ConnectionColorLabelProvider(final ConnectionHighlighter highlighter)
  {
    this.highlighter = highlighter;
  }

  @Override
  public Color getForeground(final Object element)
  {
    if (element instanceof ConnectionConfig)
    {
      final ConnectionConfig cfg = (ConnectionConfig) element;
      return (highlighter.isHighlighted(cfg) ? Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY)
          : super.getForeground(element));
    }
    return super.getForeground(element);
  }

  @Override
  public String getText(final Object element)
  {
    if (!(element instanceof ConnectionConfig))
      return "";

    // Non-ConnectionConfig elements have already returned empty text, so a Connection3 reaching
    // this point is also a ConnectionConfig, and both branches ask for the label with false.
    if (element instanceof Connection3)
    {
      return ((Connection3) element).getLabel(false);
    }
    else
    {
      return ((ConnectionConfig) element).getLabel(false);
    }
  }
}
