/*
 * When a parameters tab's control gains focus, asks that tab's owning map-reduce tab to refresh
 * its state.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusRefreshListener extends FocusAdapter {
    final ParametersTab tab;

    FocusRefreshListener(ParametersTab parametersTab) {
        super();
        tab = parametersTab;
    }

    @Override
    public void focusGained(FocusEvent e) {
        tab.owner.refreshState();
    }
}
