/*
 * Flips the shared included flag on the toggle and mirrors it onto the checkbox. It then persists
 * the flag as the show-included setting, saves the app settings and refreshes the toggle's view.
 */
package t3.eldanex.mongodb.querybuilder.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.store.AppSettings;

class ToggleIncludeListener extends SelectionAdapter {

    final IncludedFieldsToggle model;
    
    ToggleIncludeListener(IncludedFieldsToggle model) {
        this.model = model;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        model.included = !model.included;
        model.includeCheckbox.setSelection (model.included);
        AppSettings.getInstance().setShowIncluded (model.included );
        AppSettings.getInstance ().save (  );
        model.view.refresh ();
    }

}
