/*
 * Context-menu action that, when chosen, empties the results list of the host reached through the
 * parent listener's owner, and does nothing when no stage was given.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearResultsListener extends SelectionAdapter {
  final PipelineStage stage;
  final StageContextMenuListener parent;

  ClearResultsListener(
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
      parent.owner.host.getResults().clear();
    }
  }
}
