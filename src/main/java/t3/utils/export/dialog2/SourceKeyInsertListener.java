/*
 * Appends the export-source placeholder key to the file-name template, then notifies the page
 * through onTemplateChanged.
 */
package t3.utils.export.dialog2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docexport.FileNamePlaceholder;

class SourceKeyInsertListener extends SelectionAdapter {
   final TargetOptionsPanel page;

   SourceKeyInsertListener(TargetOptionsPanel page) {
      this.page = page;
   }

   public void widgetSelected(SelectionEvent event) {
      // The key always goes at the end of the existing text, not at the cursor position.
      this.page.templateText.setText(this.page.templateText.getText() + FileNamePlaceholder.EXPORT_SOURCE.getKey());
      this.page.onTemplateChanged();
   }
}
