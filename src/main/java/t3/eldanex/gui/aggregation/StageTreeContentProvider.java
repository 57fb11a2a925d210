/*
 * Tree content for stages: an Object[] input gives the top-level rows, a PipelineStage gives its
 * children list as rows, and any other element gives none.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class StageTreeContentProvider implements ITreeContentProvider {

  public Object[] getElements(Object inputElement){
    return inputElement instanceof Object[]?(Object[]) inputElement:new Object[0];
  }

  @Override
  public Object[] getChildren(Object parentElement){
    return parentElement instanceof PipelineStage? ((PipelineStage) parentElement).getChildren().toArray() : new Object[0];
  }

  /**
   * Returns null for every element, so the viewer cannot trace an element back to its parent
   * stage.
   */
  public Object getParent(Object element){
    return null;
  }

  @Override
  public boolean hasChildren(Object element){
    return element instanceof PipelineStage && !((PipelineStage) element).getChildren().isEmpty();
  }

  public void dispose(){
  }

  public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput){
  }
}
