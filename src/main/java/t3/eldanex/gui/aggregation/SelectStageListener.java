/*
 * Context-menu action that makes the host select its stage by the stage's index, reaching the host
 * through the parent listener's owner; with a null stage it does nothing.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectStageListener extends SelectionAdapter {
  final PipelineStage stage;
  final StageContextMenuListener parent;

  SelectStageListener(StageContextMenuListener parent, PipelineStage stage){
    super();
    this.parent = parent;
    this.stage = stage;
  }

  @Override
  public void widgetSelected(final SelectionEvent selectionEvent){
    if(stage != null){
      this.parent.owner.host.selectStage(this.stage.getIndex());
    }
  }
}
