/*
 * Adds a new stage through the pipeline editor's host at the target position of the currently
 * selected stage. When no stage is selected, the event is ignored.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddAfterSelectedStageListener extends SelectionAdapter {
    final PipelineEditor pipeline;

    AddAfterSelectedStageListener(PipelineEditor pipeline) {
        this.pipeline = pipeline;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final PipelineStage pipelineStage = pipeline.getSelectedStage();
        if (pipelineStage != null) {
            pipeline.host.addStage(pipelineStage.getTargetPosition(), true);
        }
    }
}
