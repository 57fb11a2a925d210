/*
 * Resize listener that shows or hides the text of a group of tool items depending on how wide a
 * reference label ends up. The original item texts are captured at construction, so hidden texts
 * can be restored later. Checks run on the UI thread after the resize event.
 */
package t3.eldanex.gui.intellishell;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.swt.UiThread;

/**
 * Listener for resizing toolbar based on available space.
 */
class ToolbarResizeListener extends ControlAdapter {

  final Label label;
  final List<ToolItem> items;
  final Map<ToolItem, String> labelTextByItem;
  final Composite parent;
  final AbstractIntelliShellPanel owner;
  final int threshold;

  /**
   * Constructor.
   *
   * @param owner Owner panel.
   * @param items Items under management.
   * @param label Label to check size.
   * @param parent Parent composite.
   * @param threshold Minimum size.
   */
  ToolbarResizeListener(AbstractIntelliShellPanel owner,
                        List<ToolItem> items,
                        Label label,
                        Composite parent,
                        int threshold) {
    super();
    this.owner = owner;
    this.items = items;
    this.label = label;
    this.parent = parent;
    this.threshold = threshold;
    // Texts are taken once here; text set on the items after construction will not be restored.
    // Duplicate items would make toMap throw.
    labelTextByItem = items.stream().collect(
        Collectors.toMap(Function.identity(), ToolItem::getText));
  }

  @Override
  public void controlResized(ControlEvent e) {
    // Deferred so the label width is read after the current event finishes, and skipped once the
    // owner panel is disposed.
    UiThread.asyncExec(() -> {
      if (owner.isDisposed()) {
        return;
      }

      int labelWidth = label.getBounds().width;
      // Width exactly 1 blanks the texts; above threshold restores them; anything else leaves them
      // unchanged. Example with threshold 100: width 1 hides the texts, width 150 brings them
      // back, width 60 keeps whichever state was last set.
      if (labelWidth == 1) {
        items.forEach(item -> item.setText(""));
        parent.layout(true, true);
      } else if (labelWidth > threshold) {
        items.forEach(item -> item.setText(labelTextByItem.get(item)));
        parent.layout(true, true);
      }
    });
  }

}
