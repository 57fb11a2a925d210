/*
 * Mouse handler that opens the selected field on double-click, but only when an analysis is
 * loaded.
 */
package app.schema.docgen;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {
    final ResultPage view;

    DoubleClickListener(ResultPage view) {
        this.view = view;
    }

    @Override
    public void mouseDoubleClick(MouseEvent event) {
        // A double-click whose time equals the last expand or collapse event's time came from that
        // same gesture, so it is ignored rather than opening the field.
        if(view.analysis == null
              // doubleClick is triggered by expand
              || view.expandEvent != null && view.expandEvent.time == event.time
              // doubleClick is triggered by collapse
              || view.collapseEvent != null && view.collapseEvent.time == event.time
              ) return;

        view.openSelectedField();
    }
}
