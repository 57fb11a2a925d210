/*
 * Selects the bound stage in the owning panel when its row is selected, reading the stage's index
 * when the event fires.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RowSelectionListener extends SelectionAdapter {
    final AggregationEditorPanel owner;
    final PipelineStage stage;

    RowSelectionListener(AggregationEditorPanel owner, PipelineStage stage) {
        this.owner = owner;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.selectStage(stage.getIndex());
    }
}
