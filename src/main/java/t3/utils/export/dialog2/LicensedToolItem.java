/*
 * A toolbar item that is forced to disabled unless data masking is available, and that makes its
 * owner update and relayout the toolbar after every enable change.
 */
package t3.utils.export.dialog2;

import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.task.DataMaskingUtils;

class LicensedToolItem extends ToolItem {
   final DocumentException owner;

   LicensedToolItem(DocumentException owner, ToolBar toolBar, int style) {
      super(toolBar, style);
      this.owner = owner;
   }

   /**
    * Left empty so SWT accepts this subclass of ToolItem, which it otherwise rejects.
    */
   protected void checkSubclass() {
   }

   public void setEnabled(boolean enabled) {
      if (DataMaskingUtils.isAvailable()) {
         super.setEnabled(enabled);
      } else {
         super.setEnabled(false);
      }

      this.owner.updateToolbar();
      this.owner.toolbarComposite.layout();
   }
}
