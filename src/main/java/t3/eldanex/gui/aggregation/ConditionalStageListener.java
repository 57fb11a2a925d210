/*
 * Applies the bound stage through the owning panel when a selection arrives, but only while the
 * panel reports itself editable. Otherwise the event is dropped.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConditionalStageListener extends SelectionAdapter {
    final AggregationEditorPanel owner;
    final PipelineStage stage;

    ConditionalStageListener(AggregationEditorPanel owner, PipelineStage stage) {
        this.owner = owner;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if(owner.isEditable()) {
            owner.applyStage(stage);
        }
    }
}
