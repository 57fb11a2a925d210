/*
 * Makes Mongo shell JSON the current dump format when its button is checked. It unchecks the other
 * four format buttons, redraws the view stack's documents in the JSON view with that format, and
 * saves the choice in the app settings.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.DumpFormat;
import t3.utils.store.AppSettings;

class JsonMongoShellSelectionAdapter extends SelectionAdapter {
	
	final BaseDocsView view;

	JsonMongoShellSelectionAdapter(BaseDocsView view) {
		this.view = view;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		
		// Only handle selection of this button
		if (view.mongoShellFormatButton.getSelection()) {
		
			// Every button is set explicitly, so exactly one of the five stays checked.
			view.mongoShellFormatButton.setSelection(true);
			view.secondFormatButton.setSelection(false);
			view.multilineFormatButton.setSelection(false);
			view.fourthFormatButton.setSelection(false);
			view.fifthFormatButton.setSelection(false);
			
			view.viewStack.getJsonView().setDumpFormat(DumpFormat.JSON_MONGO_SHELL);
			view.viewStack.getJsonView().display(view.viewStack.getDocuments(), true);
			
			// The chosen format is saved so that it outlives this view.
			AppSettings.getInstance().setDumpFormat(DumpFormat.JSON_MONGO_SHELL);
			AppSettings.getInstance().save();
			
		}
				
	}
	
}
