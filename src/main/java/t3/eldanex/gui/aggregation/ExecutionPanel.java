/*
 * Placeholder view shown while an aggregation is pending: a progress animation fills the content
 * area and receives the run callback, while the toolbar, including its Execute item, is left
 * disabled. The caller's start time is passed on to the animation.
 */
package t3.eldanex.gui.aggregation;

import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.docsview.ToolbarDocsView;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.LayoutFactory;
import t3.utils.widgets.ProgressAnimation;

public class ExecutionPanel extends  ToolbarDocsView {
  protected Runnable onExecute;
  private ProgressAnimation placeholder;

  public ExecutionPanel(Composite parent, Runnable onExecuteRequested) {
    super(parent, false);
    this.onExecute = onExecuteRequested;
    // Runs after onExecute is assigned, so the animation built in createContents receives the
    // callback and not null.
    this.createContents();
  }

  @Override
  protected void createContents() {
    this.contentArea.setLayout(LayoutFactory.compactLayout().marginSize(0,0).numColumns(1).create());
    placeholder = new ProgressAnimation(contentArea, SWT.NONE, true, true, onExecute);
    toolBar.setEnabled(false);
  }

  @Override
  protected void addToolItems() {
    ToolItem run = new ToolItem(toolBar, SWT.PUSH);
    run.setImage(IconManager.getIcon(IconKey.Run));
    run.setToolTipText("Execute");
    run.setEnabled( false);
    super.addToolItems();
  }

  public void setStartTime(LocalDateTime time) {
    this.placeholder.setStartTime(time);
  }
}
