package t3.eldanex.mongodb.querybuilder.gui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Button;

import t3.utils.store.AppSettings;

/**
 * The field list of the query builder with its "show included fields" checkbox; the flag is kept
 * in the settings, and each toggle refreshes the list and reports to the query builder (which lays
 * it out again).
 */
public class IncludedFieldsToggle {

    boolean included;
    final Button includeCheckbox;
    final Viewer view;

    public IncludedFieldsToggle(Viewer view, Button includeCheckbox, ChangeReporter callbacks) {
        this.view = view;
        this.includeCheckbox = includeCheckbox;
        this.included = AppSettings.getInstance().isShowIncluded();
        includeCheckbox.setSelection(included);
        includeCheckbox.addSelectionListener(new ToggleIncludeListener(this));
        includeCheckbox.addSelectionListener(new ReportSelectionListener(this, callbacks));
    }

    public boolean isIncluded() {
        return included;
    }
}
