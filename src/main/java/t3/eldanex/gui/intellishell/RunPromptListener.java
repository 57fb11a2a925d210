package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The "Run Prompt" menu item: runs the prompt of the menu's panel. */
class RunPromptListener extends SelectionAdapter {
    final RunPromptMenuListener menuListener;

    RunPromptListener(RunPromptMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Runs the prompt of the panel that owns the menu this item belongs to.
        menuListener.owner.run();
    }
}
