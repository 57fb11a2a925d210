/*
 * A plain SWT Composite that adds nothing beyond passing on its parent and style.
 */
package t3.utils.export.dialog2;

import org.eclipse.swt.widgets.Composite;

public class ExportPanel extends Composite {
   public ExportPanel(Composite parent, int style) {
      super(parent, style);
   }
}
