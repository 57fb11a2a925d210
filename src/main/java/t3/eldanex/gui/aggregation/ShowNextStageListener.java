/*
 * Selection handler that shows the results for the stage after its own, passing true to the host.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowNextStageListener extends SelectionAdapter {
  final AggregationEditorPanel host;
  final PipelineStage stage;

  ShowNextStageListener(AggregationEditorPanel host, PipelineStage stage){
    super();
    this.host = host;
    this.stage = stage;
  }

  @Override
  public void widgetSelected(SelectionEvent e){

    // Stage number plus one, so a listener for stage 2 requests stage 3; stage must not be null.
    host.showStageResults(stage.stageNumber +1, true);
  }
}
