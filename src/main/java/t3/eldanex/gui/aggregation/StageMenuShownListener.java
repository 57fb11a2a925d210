/*
 * Menu listener that, each time the menu opens, enables its two given items only when the pipeline
 * editor has a selected stage, so neither can be chosen with nothing selected.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import app.utils.gui.ContextMenuItem;

class StageMenuShownListener extends MenuAdapter {
  final ContextMenuItem firstItem;
  final ContextMenuItem secondItem;
  final PipelineEditor owner;

  StageMenuShownListener(
      PipelineEditor owner,
      ContextMenuItem firstItem,
      ContextMenuItem secondItem
  ){
    super();
    this.owner = owner;
    this.firstItem = firstItem;
    this.secondItem = secondItem;
  }

@Override
public void menuShown(MenuEvent e){
    PipelineStage selectedStage = owner.getSelectedStage();
    this.firstItem.setEnabled(selectedStage != null);
    this.secondItem.setEnabled(selectedStage != null);
  }
}
