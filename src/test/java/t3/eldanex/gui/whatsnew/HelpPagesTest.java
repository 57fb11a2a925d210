package t3.eldanex.gui.whatsnew;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;

/**
 * Help > What's New and Help > In-app tutorials > Aggregation show their pages.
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
            assertTrue(pageShows(shell, "Read what's new online"));
            item(item(help, "In-app tutorials").getMenu(), "Aggregation").notifyListeners(SWT.Selection, new Event());
            assertTrue(pageShows(shell, "Select a source collection:"));
        } finally {
            shell.dispose();
        }
    }

    private static MenuItem item(final Menu menu, final String text) {
        return Arrays.stream(menu.getItems()).filter(i -> i.getText().equals(text)).findFirst().orElseThrow();
    }

    /** Whether a browser of the shell shows a page holding the text, within 10 s. */
    private static boolean pageShows(final Shell shell, final String text) {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            while (shell.getDisplay().readAndDispatch()) {
                // handle pending events
            }
            for (final Browser browser : browsers(shell)) {
                if (String.valueOf(browser.evaluate("return document.body ? document.body.innerText : '';")).contains(text)) {
                    return true;
                }
            }
        }
        return false;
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
