/*
 * Refreshes the schema analysis tab whenever the widget it is attached to gains focus; the tab's
 * toolbar uses one.
 */
package app.schema.docgen;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class TabFocusListener extends FocusAdapter {
    final SchemaAnalysisTab tab;
    TabFocusListener(SchemaAnalysisTab tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent e) {
        this.tab.refresh();
    }

}
