package app.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.task.TaskFolder;
import app.task.TaskHandle;
import app.task.TaskManager;

class TaskTreeViewTest {

    @TempDir
    Path home;

    /**
     * Answers the next dialog that opens with the given title: the action gets its shell, then its
     * default button is pressed.
     */
    private static void answer(Display display, String title, Consumer<Shell> action) {
        display.asyncExec(() -> {
            for (Shell s : display.getShells()) {
                if (title.equals(s.getText())) {
                    try {
                        action.accept(s);
                        s.getDefaultButton().notifyListeners(SWT.Selection, null);
                    } finally {
                        if (!s.isDisposed()) {
                            s.close();
                        }
                    }
                    return;
                }
            }
            answer(display, title, action);
        });
    }

    private static Text firstText(Composite parent) {
        for (Control c : parent.getChildren()) {
            if (c instanceof Text) {
                return (Text) c;
            }
            if (c instanceof Composite) {
                Text t = firstText((Composite) c);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    void addsAFolderInTheSelectedFolderAndRemovesItWithWhatItHolds() throws Exception {
        System.setProperty("user.home", home.toString());
        Field f = TaskManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        TaskHandle parent = new TaskFolder("Exports");
        TaskManager.getInstance().save(parent);

        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            TaskTreeView view = TaskTreeView.create(shell);
            view.getTable().getViewer().setSelection(new StructuredSelection(parent));
            answer(display, "Add Folder", s -> firstText(s).setText("  Nightly "));
            view.createItem();
            assertEquals(1, TaskManager.getInstance().childrenOf(parent.getId()).size());
            TaskHandle child = TaskManager.getInstance().childrenOf(parent.getId()).get(0);
            assertEquals("Nightly", child.getName());
            assertTrue(child.isFolder());

            view.getTable().getViewer().setSelection(new StructuredSelection(parent));
            answer(display, "Remove", s -> { });
            view.deleteItem();
            assertTrue(TaskManager.getInstance().childrenOf(null).isEmpty());
            assertEquals(null, TaskManager.getInstance().findTask(child.getId(), null));
        } finally {
            shell.dispose();
        }
    }
}
