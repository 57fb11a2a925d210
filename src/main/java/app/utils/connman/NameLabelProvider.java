/*
 * Labels NameValuePair rows by their name, shows a placeholder prompt when the name is empty, and
 * gives empty text for any other element.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class NameLabelProvider
    extends ColumnLabelProvider
{

  final TagOwner labelSource;

  NameLabelProvider(final TagOwner labelSource)
  {
    this.labelSource = labelSource;
  }

  @Override
  public String getText(final Object element)
  {
    if (!(element instanceof NameValuePair))
      return "";

    final NameValuePair t = (NameValuePair) element;
    return t.name.isEmpty() ? "(enter a name)" : t.name;
  }
}
