/*
 * Supplies a JFace viewer's rows by copying its input, which must be a List, into an array.
 */
package app.history.ui;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

class ElementsContentProvider implements IStructuredContentProvider {
    final CollectionHistoryTab page;

    ElementsContentProvider(CollectionHistoryTab page) {
        this.page = page;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        return ((List<?>) inputElement).toArray();
    }
}
