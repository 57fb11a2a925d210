/*
 * Selection handler that runs only the stage currently selected in the pipeline editor, through
 * the editor's host, and ignores the selection when none is selected.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunStageListener extends SelectionAdapter {
  final PipelineEditor owner;

  RunStageListener(PipelineEditor owner){
    super();
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e){
    PipelineStage selStage = owner.getSelectedStage();
    if(selStage != null){
      owner.host.runStage(selStage);
    }
  }
}
