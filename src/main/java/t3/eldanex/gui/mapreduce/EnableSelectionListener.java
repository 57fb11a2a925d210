package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Takes a stage into the job or out of it as its check box is toggled.
 */
class EnableSelectionListener extends SelectionAdapter {

    final ParametersTab tab;

    EnableSelectionListener(ParametersTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The check box's new value decides, so the stage follows it whichever way it was toggled.
        tab.setUsedInJob(tab.enableButton.getSelection());
        tab.owner.setModified(true);
    }
}
