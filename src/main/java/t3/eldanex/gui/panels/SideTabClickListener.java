package t3.eldanex.gui.panels;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Click handler of a side tab's label: a left click marks the tab as selected and runs its action.
 */
class SideTabClickListener extends MouseAdapter {
    final SelectablePanel tab;
    final Runnable action;

    SideTabClickListener(SelectablePanel tab, Runnable action) {
        this.tab = tab;
        this.action = action;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        if (e.button != 1) {
            return;
        }
        action.run();
        tab.refreshBackground();
        tab.getParent().redraw();
    }
}
