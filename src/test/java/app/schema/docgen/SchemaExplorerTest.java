package app.schema.docgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

/**
 * The Schema Explorer opens from the main window as a tab on its analysis options, and a saved tab
 * comes back with the options it had.
 */
class SchemaExplorerTest {

    @Test
    void opensAsATabAndRestoresItsOptions() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            shell.setLayout(new GridLayout());
            AppWindow.create(shell).createContents();
            AppWindow.getInstance().openSchemaExplorer();

            List<AnalysisTab2> tabs = new ArrayList<>();
            collect(shell, tabs);
            assertEquals(1, tabs.size());
            AnalysisTab2 tab = tabs.get(0);
            assertSame(tab.resultsView, tab.stack.topControl, "a new tab starts on the analysis options");
            tab.resultsView.limitText.setText("250");
            tab.resultsView.omitButton.setSelection(false);

            AbstractQueryBuilder saved = AbstractQueryBuilder.fromMap(tab.createMemento().toMap());
            TabContext context = new TabContext("appWindow", AppWindow.getInstance(), "parent", tab.getParent());
            AnalysisTab2 restored = ActionCallback.createContent(AnalysisTab2.class, saved, context);

            assertNotSame(tab, restored);
            assertEquals("250", restored.resultsView.limitText.getText());
            assertFalse(restored.resultsView.omitButton.getSelection());
        } finally {
            pump(display);
            shell.dispose();
        }
    }

    /** Runs the queued UI work (for three seconds at most). */
    private static void pump(Display display) {
        long deadline = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < deadline && display.readAndDispatch()) {
        }
    }

    private static void collect(Control control, List<AnalysisTab2> tabs) {
        if (control instanceof AnalysisTab2) {
            tabs.add((AnalysisTab2) control);
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                collect(child, tabs);
            }
        }
    }
}
