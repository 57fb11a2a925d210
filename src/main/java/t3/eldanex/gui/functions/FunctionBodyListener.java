/*
 * Reacts to each edit of the function body document by flagging the owning tab as unsaved and
 * telling it that its state changed; the before-change callback does nothing.
 */
package t3.eldanex.gui.functions;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

class FunctionBodyListener implements IDocumentListener
{
	final JsFunctionTab owner;
	
	FunctionBodyListener(JsFunctionTab owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void documentAboutToBeChanged(DocumentEvent event)
	{
	}

	@Override
	public void documentChanged(DocumentEvent event)
	{
		// mark the tab as having unsaved changes
		owner.setNeedsSave(true);
		owner.markStateChanged();
	}
}
