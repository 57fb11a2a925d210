/*
 * Handles selection of the mongosh format button. When it is checked, the listener clears the
 * other four format buttons, switches the view options to mongosh JSON, re-renders the current
 * result and stores the format as the saved default. Unchecking the button does nothing.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.DumpFormat;
import t3.utils.store.AppSettings;

class JsonMongoshModeSelectionListener extends SelectionAdapter {
    final BaseDocsView view;

    JsonMongoshModeSelectionListener(BaseDocsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if(view.mongoshFormatButton.getSelection()) {
            view.shellFormatButton.setSelection(false);
            view.mongoshFormatButton.setSelection(true);
            view.strictFormatButton.setSelection(false);
            view.relaxedFormatButton.setSelection(false);
            view.canonicalFormatButton.setSelection(false);
            this.view.viewStack.getViewOptions().setFormat(DumpFormat.JSON_MONGOSH);
            this.view.viewStack.getViewOptions().render(this.view.viewStack.getResult(), true);
            AppSettings.getInstance().setDumpFormat(DumpFormat.JSON_MONGOSH);
            // Saving right after setting the format keeps the chosen format in the stored
            // settings.
            AppSettings.getInstance().save();
        }
    }
}
