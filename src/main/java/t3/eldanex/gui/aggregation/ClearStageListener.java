/*
 * Selection handler that passes every selection straight to the editor's clearStage; the editor
 * given at construction is its only state.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearStageListener extends SelectionAdapter {
  final StageEditor editor;

  ClearStageListener(StageEditor editor){
    super();
    this.editor = editor;
  }

  @Override
  public void widgetSelected(SelectionEvent e){
    editor.clearStage();
  }
}
