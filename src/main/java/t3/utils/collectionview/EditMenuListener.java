/*
 * Refreshes the enabled state of the edit menu items each time the menu opens, using the
 * clipboard, the text widget's selection and its undo history. The state is computed when the menu
 * is shown, so it reflects the widget at that moment rather than when the menu was built.
 */
package t3.utils.collectionview;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import app.utils.ClipboardUtils;
import app.utils.gui.ContextMenuItem;
import app.utils.gui.TextUndoHistory;

/* package */class EditMenuListener extends MenuAdapter
{
	final CollectionViewBase owner;
	final ContextMenuItem runItem;
	final ContextMenuItem copyItem;
	final StyledText textWidget;
	final ContextMenuItem cutItem;
	final ContextMenuItem undoItem;
	final ContextMenuItem redoItem;
	final ContextMenuItem selectAllItem;

	/* package */EditMenuListener(CollectionViewBase owner, ContextMenuItem runItem,
			ContextMenuItem copyItem, StyledText textWidget, ContextMenuItem cutItem,
			ContextMenuItem undoItem, ContextMenuItem redoItem, ContextMenuItem selectAllItem)
	{
		super();
		this.owner = owner;
		this.runItem = runItem;
		this.copyItem = copyItem;
		this.textWidget = textWidget;
		this.cutItem = cutItem;
		this.undoItem = undoItem;
		this.redoItem = redoItem;
		this.selectAllItem = selectAllItem;
	}

	@Override
	public void menuShown(MenuEvent e)
	{
		// The run item depends only on whether the clipboard holds text, not on what the editor
		// contains.
		this.runItem.setEnabled(ClipboardUtils.getClipboardText() != null);
		// Copy and cut share one rule: both need selected text.
		this.copyItem.setEnabled(this.textWidget.isTextSelected());
		this.cutItem.setEnabled(this.textWidget.isTextSelected());
		// Undo history is looked up by widget through TextUndoHistory, so these items reflect this
		// widget's own undo and redo stacks.
		this.undoItem.setEnabled(!TextUndoHistory.forText(this.textWidget).isUndoStackEmpty());
		this.redoItem.setEnabled(!TextUndoHistory.forText(this.textWidget).isRedoStackEmpty());
		// Select all is disabled when the text is null or empty.
		this.selectAllItem.setEnabled(!StringUtils.isEmpty(this.textWidget.getText()));
	}
}
