package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Takes the output action chosen in the combo and enables the output fields that it uses.
 */
class OutputActionSelectionListener extends SelectionAdapter {

    final TableViewType owner;

    OutputActionSelectionListener(TableViewType owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        int index = owner.outputActionCombo.getSelectionIndex();
        // getSelectionIndex gives -1 when nothing is selected; the bound check also stops an index
        // past the end of outputActions.
        if (index >= 0 && index < owner.outputActions.size()) {
            owner.outputAction = owner.outputActions.get(index);
            owner.updateEnabledState();
        }
    }
}
