package app.utils.connman;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.UiThread;

/**
 * A dialog panel that lists connections in a viewer: the OK button is enabled while a connection
 * is selected, and the dialog closes accepted or cancelled.
 */
class ConnectionListPanel extends Composite {
    final ConnectionHighlighter highlighter = new ConnectionHighlighter();
    StructuredViewer viewer;
    Button okButton;
    ConnectionConfig selected;
    boolean modified;
    boolean accepted;

    ConnectionListPanel(final Composite parent, final int style) {
        super(parent, style);
    }

    void setModified(final boolean modified) {
        this.modified = modified;
    }

    /** Takes the viewer's first selected connection and enables OK only when there is one. */
    void handleSelection() {
        final Object first = viewer == null ? null : ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        selected = first instanceof ConnectionConfig ? (ConnectionConfig) first : null;
        UiThread.setEnabled(okButton, selected != null);
    }

    /** Closes the dialog's shell; {@code accepted} tells whether it was confirmed. */
    void closeDialog(final boolean accepted) {
        this.accepted = accepted;
        getShell().close();
    }
}
