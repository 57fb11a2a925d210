package t3.utils.state;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.utils.Tab;
import t3.utils.ar.tabs.ConnectionTabContent;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.EditorContainer;
import t3.utils.ar.tabs.TabContent;
import t3.utils.connman.version.ServerVersion;

/**
 * A component saved with the session comes back at the next start with its values and its
 * child; the main window's tabs come back with the Quickstart tab once, and the window with its
 * bounds (the monitor's work area at the first start), and that start writes the same session
 * again; the window closes with them open; an unreadable state file starts an empty session and
 * says so. A tab restored before its connection answers from its saved server version, and
 * selecting a tab deactivates the tab shown before.
 */
class SessionRestoreTest {

    /** Saved state of the test's parent component. */
    public static class PanelState extends AbstractQueryBuilder {
        public PanelState() {
        }

        public PanelState(Map<String, ?> map) {
            super(map);
        }

        @Override
        public String getType() {
            return "TestPanel";
        }

        @Override
        public ActionCallback createTab(TabContext context) {
            return new Panel(this, context);
        }
    }

    /** Saved state of the test's child component. */
    public static class FieldState extends AbstractQueryBuilder {
        public FieldState() {
        }

        public FieldState(Map<String, ?> map) {
            super(map);
        }

        @Override
        public String getType() {
            return "TestField";
        }

        @Override
        public ActionCallback createControl(TabContext context) {
            return new Field((String) get("text"));
        }
    }

    static final class Field implements ActionCallback {
        final String text;

        Field(String text) {
            this.text = text;
        }

        @Override
        public AbstractQueryBuilder saveState() {
            FieldState state = new FieldState();
            state.put("text", text);
            return state;
        }
    }

    static final class Panel implements ActionCallback {
        final String name;
        final Field field;

        Panel(String name, Field field) {
            this.name = name;
            this.field = field;
        }

        Panel(PanelState state, TabContext context) {
            this((String) state.get("name") + "@" + context.get("owner"), ActionCallback.restore(Field.class, context));
        }

        @Override
        public AbstractQueryBuilder captureState() {
            PanelState state = new PanelState();
            state.put("name", name);
            state.save(field);
            return state;
        }
    }

    @Test
    void savedSessionIsRestoredAtNextStart(@TempDir Path dir) {
        StateManager.initialize(dir);
        new Panel("queries", new Field("db.items.find()")).saveSession();

        StateManager.initialize(dir);
        assertFalse(StateManager.getInstance().hasRestoreFailed());
        Panel panel = ActionCallback.lookup(Panel.class, StateStore.getInstance().getBuilder("TestPanel"),
                new TabContext("owner", "main"));

        assertEquals("queries@main", panel.name);
        assertEquals("db.items.find()", panel.field.text);
        assertNull(ActionCallback.restore(Field.class, new TabContext()), "nothing is being restored now");
    }

    @Test
    void restoredTabsShowQuickstartOnce(@TempDir Path dir) throws Exception {
        Display display = Display.getDefault();
        String[] sessions = new String[2];
        Rectangle moved = new Rectangle(40, 30, 1000, 700);
        for (int start = 0; start < 2; start++) {
            StateManager.initialize(dir);
            Shell shell = new Shell(display);
            try {
                shell.setLayout(new GridLayout());
                AppWindow window = AppWindow.create(shell);
                window.createContents();
                window.initializeViews();
                while (display.readAndDispatch()) {
                    // the restored tabs get their contents
                }
                assertEquals(1, Collections.frequency(tabTexts(shell), "Quickstart"), tabTexts(shell)::toString);
                // the work area at the first start, the bounds saved by the last session after that
                assertEquals(start == 0 ? display.getPrimaryMonitor().getClientArea() : moved, shell.getBounds());
                shell.setBounds(moved);
                window.getTabManager().saveSession();
                // the window's close, with the Quickstart tab that the user can't close open
                shell.close();
                assertTrue(shell.isDisposed(), "the main window closes");
            } finally {
                shell.dispose();
            }
            sessions[start] = Files.readString(dir.resolve(StateManager.STATE_FILE));
        }
        assertEquals(sessions[0], sessions[1], "a start after a start with the same tabs writes the same session");
        StateManager.getInstance().clear();
    }

    @Test
    void aTabRestoredBeforeItsConnectionAnswersFromItsSavedServerVersion() {
        Shell shell = new Shell(Display.getDefault());
        AppWindow.create(shell);
        PanelState state = new PanelState();
        state.put("serverVersion", "4.4.1"); // as ConnectionTabContent saves it
        ActionCallback.RESTORING.get().push(state);
        try {
            boolean[] supports = new boolean[2];
            new ConnectionTabContent(shell, SWT.NONE, null) {
                {
                    supports[0] = supportsVersion(ServerVersion.of(4, 2));
                    supports[1] = supportsVersion(ServerVersion.of(5, 0));
                }
            };
            assertArrayEquals(new boolean[] {true, false}, supports);
        } finally {
            ActionCallback.RESTORING.get().pop();
            shell.dispose();
        }
    }

    @Test
    void selectingATabDeactivatesTheTabShownBefore(@TempDir Path dir) {
        StateManager.initialize(dir);
        Shell shell = new Shell(Display.getDefault());
        try {
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            window.createContents();
            EditorContainer tabs = window.getDocumentTabs();
            List<String> deactivated = new ArrayList<>();
            for (String name : List.of("first", "second")) {
                ContentTabItem item = tabs.addTab(tabs.getActiveFolder());
                item.setControl(new ProbeTab(item.getParent(), () -> deactivated.add(name)));
                tabs.selectTab(item);
            }
            assertEquals(List.of("first"), deactivated);
        } finally {
            shell.dispose();
            StateManager.getInstance().clear();
        }
    }

    /** Tab content that tells when it is deactivated. */
    static final class ProbeTab extends TabContent implements Tab {
        final Runnable onDeactivate;

        ProbeTab(Composite parent, Runnable onDeactivate) {
            super(parent, SWT.NONE);
            this.onDeactivate = onDeactivate;
        }

        @Override
        public void deactivate() {
            onDeactivate.run();
        }
    }

    private static List<String> tabTexts(Composite parent) {
        List<String> texts = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (child instanceof CTabFolder) {
                Arrays.stream(((CTabFolder) child).getItems()).forEach(item -> texts.add(item.getText()));
            }
            if (child instanceof Composite) {
                texts.addAll(tabTexts((Composite) child));
            }
        }
        return texts;
    }

    @Test
    void unreadableStateStartsEmptySession(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve(StateManager.STATE_FILE), "<list><broken");

        StateManager.initialize(dir);

        assertTrue(StateManager.getInstance().hasRestoreFailed());
        assertNull(StateStore.getInstance().getBuilder("TestPanel"));
    }
}
