package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows a sample of the selected stage's output in the results area.
 */
class OutputItemListener extends SelectionAdapter {

    final MapReduceTab owner;

    OutputItemListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        CTabItem selection = owner.stagesFolder.getSelection();
        // Nothing happens when no tab is selected or when the selected tab cannot show a sample.
        if (selection != null && selection.getControl() instanceof SampleActions) {
            ((SampleActions) selection.getControl()).showOutput();
        }
    }
}
