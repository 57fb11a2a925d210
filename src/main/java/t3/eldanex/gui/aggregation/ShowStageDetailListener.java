/*
 * Context-menu action that shows results at the stage's output index rather than its stage number,
 * reaching the host through the parent listener's owner; with a null stage it does nothing.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowStageDetailListener extends SelectionAdapter {
  final PipelineStage stage;
  final StageContextMenuListener parent;

  ShowStageDetailListener(
      StageContextMenuListener parent,
      PipelineStage stage
  ){
    super();
    this.parent = parent;
    this.stage = stage;
  }

  @Override
  public void widgetSelected(SelectionEvent e){
    if(stage != null){
      parent.owner.host.showStageResults(stage.getOutputIndex(), true);
    }
  }
}
