/*
 * Asks the owning panel to add a stage directly after the bound stage, passing true.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddStageAfterListener extends SelectionAdapter {
    final AggregationEditorPanel owner;
    final PipelineStage stage;

    AddStageAfterListener(AggregationEditorPanel owner, PipelineStage stage) {
        this.owner = owner;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // A stage at position 2 requests position 3, and the position is read when the click
        // happens.
        owner.addStage(stage.position + 1, true);
    }
}
