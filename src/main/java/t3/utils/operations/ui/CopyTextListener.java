package t3.utils.operations.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.operations.OperationNode;

/**
 * Listener that copies the text of a node to the clipboard when selected.
 */
class CopyTextListener extends SelectionAdapter
{
    final OperationItem outer;
    final OperationNode node;

    CopyTextListener(OperationItem outer, OperationNode node)
    {
      super();
      this.outer = outer;
      this.node = node;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
      // Copy the node text to the clipboard
      String textToCopy = node.getStyledText().getString();
      // Copies the node's styled text as plain characters, without its styling.
      app.utils.ClipboardUtils.copyTextQuietly(textToCopy);
    }
  }
