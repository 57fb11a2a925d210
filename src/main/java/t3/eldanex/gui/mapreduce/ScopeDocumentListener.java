package t3.eldanex.gui.mapreduce;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

/**
 * Checks the scope again after each change of its text.
 */
class ScopeDocumentListener implements IDocumentListener {

    final ScopeTab tab;

    ScopeDocumentListener(ScopeTab tab) {
        this.tab = tab;
    }

    /**
     * Nothing is done before a change, since the check needs the text as it is after the change.
     */
    @Override
    public void documentAboutToBeChanged(DocumentEvent event) {
    }

    @Override
    public void documentChanged(DocumentEvent event) {
        tab.checkScope();
    }
}
