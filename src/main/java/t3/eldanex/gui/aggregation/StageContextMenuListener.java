package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Fills the pipeline's context menu, when it opens, with the entries for the selected stage.
 */
class StageContextMenuListener extends MenuAdapter {
    final PipelineEditor owner;
    final Menu menu;

    StageContextMenuListener(PipelineEditor owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        PipelineStage stage = owner.getSelectedStage();
        addItem("Edit stage", new SelectStageListener(this, stage), stage);
        addItem("Show stage output", new ShowStageDetailListener(this, stage), stage);
        new MenuItem(menu, SWT.SEPARATOR);
        addItem("Clear results", new ClearResultsListener(this, stage), stage);
    }

    private void addItem(String text, org.eclipse.swt.events.SelectionListener listener, PipelineStage stage) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.setEnabled(stage != null);
        item.addSelectionListener(listener);
    }
}
