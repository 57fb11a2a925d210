package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.task.BsonArchiveImportTask;
import app.utils.ServiceType;
import app.utils.connman.Connection2;
import t3.utils.export.connection.BsonArchiveImportView;
import t3.utils.export.unit.BsonImportUnit;

/**
 * A saved task opens in one tab of the main window's document tabs: opening it again shows that
 * tab instead of a second one, and once its tab is closed it opens anew.
 */
class TaskEventsTest {

    @Test
    void savedTaskOpensInOneTabUntilItsTabIsClosed() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            shell.setLayout(new GridLayout());
            AppWindow.create(shell).createContents();
            BsonArchiveImportTask task = new BsonArchiveImportTask("Nightly restore", (Connection2) null, "shop", "orders");
            ((BsonImportUnit) task.getImportJob().getUnits().get(0)).getArguments()
                    .add(new ServiceType("--archive", "/data/shop.archive"));
            TaskEvents events = TaskEvents.getInstance();

            events.openTask(null, -1, task);
            events.openTask(null, -1, task);

            List<BsonArchiveImportView> views = new ArrayList<>();
            collect(shell, views);
            assertEquals(1, views.size());
            assertTrue(events.isOpen(task));

            views.get(0).dispose();
            assertFalse(events.isOpen(task));
            events.openTask(null, -1, task);
            assertTrue(events.isOpen(task));
        } finally {
            // What the window queued (restoring saved tabs) runs while the window is still there.
            while (shell.getDisplay().readAndDispatch()) {
            }
            shell.dispose();
        }
    }

    private static void collect(Control control, List<BsonArchiveImportView> views) {
        if (control instanceof BsonArchiveImportView) {
            views.add((BsonArchiveImportView) control);
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                collect(child, views);
            }
        }
    }
}
