package t3.eldanex.gui.whatsnew;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import de.bwaldvogel.mongo.MongoServer;
import eldanex.mongodb.app.AppController;
import standins.CommandBackend;
import t3.eldanex.gui.onboarding.OnboardingTab;
import t3.eldanex.gui.tips.TipTopic;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ai.MasterKeyStore;
import t3.utils.keystore.KeyStoreType;
import t3.utils.progress.ProgressTracker;
import t3.utils.store.AppSettings;
import t3.utils.telemetry.ProgressEvent;
import t3.utils.telemetry.TelemetryLogger;

/**
 * Help > What's New and Help > In-app tutorials > Aggregation show their pages, filling their
 * tabs, the tutorial's step texts as HTML with their links; a new user's first start opens the
 * Welcome tab, whose page adds a connection, asks before the tab is closed, and finishes,
 * keeping the default key store and connecting, which ticks Quickstart's "Establish a connection".
 */
class HelpPagesTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void useTempHome() {
        System.setProperty("user.home", home.toString());
    }

    @Test
    void whatsNewAndTutorialPagesShow() {
        final Display display = Display.getDefault();
        final Shell shell = new Shell(display);
        try {
            shell.setLayout(new GridLayout());
            AppWindow.create(shell).createContents();
            final Menu help = item(shell.getMenuBar(), "&Help").getMenu();
            item(help, "What's New").notifyListeners(SWT.Selection, new Event());
            assertFills(pageShowing(shell, "Read what's new online"));
            item(item(help, "In-app tutorials").getMenu(), "Aggregation").notifyListeners(SWT.Selection, new Event());
            assertFills(pageShowing(shell, "Select a source collection:"));
            // the steps' HTML shows as such: links, no markup as text
            assertTrue(browsers(shell).stream().anyMatch(b -> Boolean.TRUE.equals(b.evaluate(
                    "return document.querySelectorAll('#steps a[href^=\"https://\"]').length > 1"
                    + " && document.body.innerText.indexOf('<a href') < 0;"))));
        } finally {
            shell.dispose();
        }
    }

    @Test
    void welcomeTabAddsAConnectionAndFinishes() {
        final Display display = Display.getDefault();
        final Shell shell = new Shell(display);
        final List<String> dialogs = new ArrayList<>();
        final MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        final String uri = "mongodb://127.0.0.1:" + server.getLocalAddress().getPort();
        final AtomicInteger connected = new AtomicInteger();
        TelemetryLogger.INSTANCE.addListener((event, details) -> connected.addAndGet(event == ProgressEvent.CONNECTED_VERSION ? 1 : 0));
        try {
            shell.setLayout(new GridLayout());
            final AppWindow window = AppWindow.create(shell);
            final AppController controller = new AppController(window);
            window.createContents();
            window.initializeViews();
            assertNotNull(pageShowing(shell, "Add connections"));
            assertFalse(window.isExpanded());
            final Browser page = browsers(shell).stream().filter(b -> OnboardingTab.getController().getContent() == b.getParent())
                    .findFirst().orElseThrow();
            display.timerExec(500, new Runnable() {
                @Override
                public void run() {
                    for (final Shell open : display.getShells()) {
                        if (open == shell || !open.isVisible()) {
                            continue;
                        }
                        if (widgets(open, Button.class).stream().anyMatch(b -> "Next".equals(b.getText()))) {
                            widgets(open, Text.class).get(0).setText(uri);
                            press(open, "Next");
                        } else if (widgets(open, Button.class).stream().anyMatch(b -> "Test Connection".equals(b.getText()))) {
                            press(open, "Save");
                        } else {
                            dialogs.add(open.getText());
                            open.close();
                        }
                    }
                    if (!shell.isDisposed()) {
                        display.timerExec(300, this);
                    }
                }
            });
            page.execute("document.querySelector('#step-add button').click();");
            assertNotNull(pageShowing(shell, uri));
            // closing the tab (middle click) asks first, as a connection was added; no answer keeps it
            final ContentTabItem tab = OnboardingTab.getController();
            final Event middleClick = new Event();
            middleClick.button = 2;
            middleClick.x = tab.getBounds().x + 5;
            middleClick.y = tab.getBounds().y + 5;
            tab.getFolder().notifyListeners(SWT.MouseDown, middleClick);
            assertEquals(List.of("Close tab"), dialogs);
            page.execute("go(1); finish();");
            for (long end = System.currentTimeMillis() + 10_000; OnboardingTab.getController() != null && System.currentTimeMillis() < end; ) {
                display.readAndDispatch();
            }
            assertNull(OnboardingTab.getController());
            assertTrue(window.isExpanded());
            assertTrue(AppSettings.getInstance().isWelcomeDismissed());
            assertEquals(KeyStoreType.DefaultKeyStore, MasterKeyStore.getActive().getType());
            ConnectionManager2.getInstance().getConnections().clear();
            ConnectionManager2.getInstance().reloadConnections();
            final Connection3 added = ConnectionManager2.getInstance().getConnections().get(0);
            assertEquals(uri.substring("mongodb://".length()), added.getName());
            assertNotNull(controller.findConnection(added.getId()));
            for (long end = System.currentTimeMillis() + 5_000; System.currentTimeMillis() < end; ) {
                display.readAndDispatch();
            }
            assertEquals(1, connected.get());
            assertTrue(ProgressTracker.INSTANCE.getProgress().contains(TipTopic.MAKE_CONNECTION));
            assertEquals(List.of("Close tab"), dialogs);
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }

    private static void press(final Composite parent, final String text) {
        widgets(parent, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow()
                .notifyListeners(SWT.Selection, new Event());
    }

    private static <T extends Control> List<T> widgets(final Composite parent, final Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (final Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            } else if (child instanceof Composite) {
                found.addAll(widgets((Composite) child, type));
            }
        }
        return found;
    }

    private static MenuItem item(final Menu menu, final String text) {
        return Arrays.stream(menu.getItems()).filter(i -> i.getText().equals(text)).findFirst().orElseThrow();
    }

    /** The page fills its tab (not the browser's default 64x64). */
    private static void assertFills(final Browser page) {
        assertNotNull(page);
        assertTrue(page.getSize().x > 64 && page.getSize().y > 64, page.getSize()::toString);
    }

    /** The browser of the shell that shows a page holding the text within 10 s, or null. */
    private static Browser pageShowing(final Shell shell, final String text) {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            while (shell.getDisplay().readAndDispatch()) {
                // handle pending events
            }
            for (final Browser browser : browsers(shell)) {
                if (String.valueOf(browser.evaluate("return document.body ? document.body.innerText : '';")).contains(text)) {
                    return browser;
                }
            }
        }
        return null;
    }

    private static List<Browser> browsers(final Composite parent) {
        final List<Browser> found = new ArrayList<>();
        for (final Control child : parent.getChildren()) {
            if (child instanceof Browser) {
                found.add((Browser) child);
            } else if (child instanceof Composite) {
                found.addAll(browsers((Composite) child));
            }
        }
        return found;
    }
}
