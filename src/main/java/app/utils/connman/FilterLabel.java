/*
 * An SWT Label that also keeps a reference to its settings panel.
 */
package app.utils.connman;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

class FilterLabel extends Label {
    final ConnectionSettingsPanel owner;

    FilterLabel( ConnectionSettingsPanel owner, Composite parent, int style ) {
        super( parent, style );
        this.owner = owner;
    }

    /**
     * An empty override lifts SWT's check that otherwise forbids subclassing Label.
     */
    protected void checkSubclass() {
    }
}
