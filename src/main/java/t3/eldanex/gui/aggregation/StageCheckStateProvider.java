/*
 * Tree check-state source: an element is checked when its stage is enabled and is never grayed;
 * every element must be a PipelineStage or the cast fails.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.ICheckStateProvider;

class StageCheckStateProvider implements ICheckStateProvider {
  final PipelineEditor owner;

  StageCheckStateProvider(PipelineEditor owner){
    this.owner = owner;
  }

  public boolean isChecked(final Object element){
    return ((PipelineStage) element).isEnabled();
  }

  @Override
  public boolean isGrayed(Object element){
    return false;
  }
}
