/*
 * Selection listener that calls report() on its ChangeReporter each time the widget is selected.
 * The IncludedFieldsToggle passed in is stored but not read here.
 */
package t3.eldanex.mongodb.querybuilder.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReportSelectionListener extends SelectionAdapter {

    final IncludedFieldsToggle model;
    final ChangeReporter callbacks;
    
    ReportSelectionListener(IncludedFieldsToggle model, ChangeReporter callbacks) {
        this.model = model;
        this.callbacks = callbacks;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        callbacks.report ();
    }

}
