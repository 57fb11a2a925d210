/*
 * Turns an ImportItemSource viewer input into an array of its columns; any other input is logged
 * as an error and yields an empty array, so the viewer shows no rows.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.pmw.tinylog.Logger;

public class ColumnContentProvider implements IStructuredContentProvider {

  @Override
  public Object[] getElements(Object inputElement) {
    if (inputElement instanceof ImportItemSource) {
      ImportItemSource cs = (ImportItemSource) inputElement;
      return cs.getColumns().toArray();
    }
    Logger.error("Expected input of type " + ImportItemSource.class.getCanonicalName());
    return new Object[0];
  }
}
