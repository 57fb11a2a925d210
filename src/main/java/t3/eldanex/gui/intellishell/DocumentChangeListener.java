package t3.eldanex.gui.intellishell;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

/**
 * An edit of the script by the user: the script has unsaved changes.
 */
class DocumentChangeListener implements IDocumentListener {
    final AbstractIntelliShellPanel owner;

    DocumentChangeListener(AbstractIntelliShellPanel owner) {
        this.owner = owner;
    }

    @Override
    public void documentAboutToBeChanged(DocumentEvent event) {
    }

    @Override
    public void documentChanged(DocumentEvent event) {
        // Only a script editor tracks unsaved changes. Edits that reach a disposed panel are
        // ignored.
        if (owner instanceof ScriptEditor && !owner.isDisposed()) {
            ((ScriptEditor) owner).setModified(true);
        }
    }
}
