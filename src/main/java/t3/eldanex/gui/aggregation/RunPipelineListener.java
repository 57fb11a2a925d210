/*
 * Selection handler that asks the host panel to run the whole pipeline each time it is selected.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunPipelineListener extends SelectionAdapter {
  final AggregationEditorPanel host;

  RunPipelineListener(AggregationEditorPanel host){
    super();
    this.host = host;
  }

  @Override
  public void widgetSelected(SelectionEvent e){
    host.runPipeline();
  }
}
