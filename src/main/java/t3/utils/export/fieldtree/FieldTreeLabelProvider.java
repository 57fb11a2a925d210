/*
 * Supplies tree item text: a TreeEntry shows its display name, with a custom-field suffix when
 * flagged, and any other element shows an empty string.
 */
package t3.utils.export.fieldtree;

import app.utils.docsview.TypeImageLabelProvider;

class FieldTreeLabelProvider extends TypeImageLabelProvider
{
  final AbstractFieldTreePanel model;

  FieldTreeLabelProvider(AbstractFieldTreePanel model)
  {
    this.model = model;
  }

  public String getText(Object element)
  {
    if (element instanceof TreeEntry)
    {
      TreeEntry fieldNode = (TreeEntry)element;
      return fieldNode.getDisplayName();
    }
    return "";
  }
}
