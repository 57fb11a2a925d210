package app.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.task.RecurringSchedule;
import app.task.ScheduleFrequency;
import app.task.TaskFolder;
import app.task.TaskHandle;
import app.task.TaskManager;

class ScheduleEditorDialogTest {

    @TempDir
    Path home;

    @BeforeEach
    void freshTasks() throws Exception {
        System.setProperty("user.home", home.toString());
        resetTaskManager();
    }

    private static void resetTaskManager() throws Exception {
        Field f = TaskManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static <T extends Control> List<T> find(Composite parent, Class<T> type, List<T> into) {
        for (Control c : parent.getChildren()) {
            if (type.isInstance(c)) {
                into.add(type.cast(c));
            }
            if (c instanceof Composite) {
                find((Composite) c, type, into);
            }
        }
        return into;
    }

    private static Button button(Shell shell, String text) {
        return find(shell, Button.class, new ArrayList<>()).stream().filter(b -> text.equals(b.getText()))
                .findFirst().orElseThrow();
    }

    private static void click(Button button, boolean selected) {
        button.setSelection(selected);
        button.notifyListeners(SWT.Selection, null);
    }

    @Test
    void weeklyScheduleIsSavedWithTheTask() throws Exception {
        TaskHandle task = new TaskFolder("Nightly");
        TaskManager.getInstance().save(task);
        Shell shell = new Shell(Display.getDefault());
        ScheduleEditorDialog editor = new ScheduleEditorDialog(shell, task);
        editor.setBlockOnOpen(false);
        editor.open();
        try {
            Shell dialog = editor.getShell();
            button(dialog, "Daily").setSelection(false);
            click(button(dialog, "Weekly"), true);
            assertFalse(editor.okButton.isEnabled(), "no week day chosen yet");
            click(button(dialog, "Mon"), true);
            click(button(dialog, "Wed"), true);
            assertTrue(editor.okButton.isEnabled());
            editor.okButton.notifyListeners(SWT.Selection, null);
        } finally {
            shell.dispose();
        }

        resetTaskManager();
        TaskHandle saved = TaskManager.getInstance().findTask(task.getId(), null);
        RecurringSchedule schedule = (RecurringSchedule) saved.getSchedule();
        assertEquals(ScheduleFrequency.WEEKLY, schedule.getTaskTime());
        assertEquals("1,3", schedule.getDaysOfWeek().getPattern());
    }

    @Test
    void everyHoursAboveADayAreClearedAndNotAccepted() {
        TaskHandle task = new TaskFolder("Hourly");
        Shell shell = new Shell(Display.getDefault());
        ScheduleEditorDialog editor = new ScheduleEditorDialog(shell, task);
        editor.setBlockOnOpen(false);
        editor.open();
        try {
            Shell dialog = editor.getShell();
            button(dialog, "Daily").setSelection(false);
            click(button(dialog, "Every"), true);
            Text value = find(dialog, Text.class, new ArrayList<>()).get(0);
            value.setText("30");
            assertTrue(editor.okButton.isEnabled(), "every 30 minutes");
            Combo units = editor.typeCombo;
            units.select(1);
            units.notifyListeners(SWT.Selection, null);
            assertEquals("", value.getText());
            assertFalse(editor.okButton.isEnabled());
            editor.okButton.notifyListeners(SWT.Selection, null);
        } finally {
            shell.dispose();
        }
        assertNull(task.getSchedule());
    }
}
