/*
 * Forwards every edit of a JFace text document to the owning view's onQueryChanged once the change
 * has been applied; the before-change callback does nothing.
 */
package t3.utils.collectionview;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

/* package */class DocumentChangeListener implements IDocumentListener
{
	final CollectionViewBase owner;

	/* package */DocumentChangeListener(CollectionViewBase owner)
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
		this.owner.onQueryChanged();
	}
}
