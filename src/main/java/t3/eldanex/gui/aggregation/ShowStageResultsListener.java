/*
 * Selection handler that shows results for its own stage by stage number, passing true to the
 * host; the stage must not be null.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowStageResultsListener extends SelectionAdapter {
  final AggregationEditorPanel host;
  final PipelineStage stage;

  ShowStageResultsListener(AggregationEditorPanel host, PipelineStage stage){
    super();
    this.host = host;
    this.stage = stage;
  }
    @Override
    public void widgetSelected(SelectionEvent e){

      host.showStageResults(stage.stageNumber, true);
    }
}
