/*
 * Asks the pipeline editor's host to show its panel, passing true, each time the bound widget is
 * selected.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelShowListener extends SelectionAdapter {
    final PipelineEditor pipeline;

    PanelShowListener(PipelineEditor pipeline) {
        this.pipeline = pipeline;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        pipeline.host.showPanel(true);
    }
}
