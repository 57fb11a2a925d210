package t3.utils.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.utils.AppPaths;
import app.utils.connman.ConnectionManager2;
import t3.eldanex.gui.ssh.store.SshCredentials;
import t3.utils.store.AppSettings.ThemeSetting;

/**
 * Edit > Preferences opens the preferences dialog (not the About dialog), also after the Edit menu
 * was opened and closed (which leaves only Preferences in play); each page shows its texts and fields within the dialog (a page that scrolls, within its width); a page's setting
 * changed there and confirmed with OK is in the settings file afterwards.
 */
class PreferencesMenuTest {

    @Test
    void themeChosenInPreferencesIsReadBackFromTheSettingsFile() throws Exception {
        SshCredentials.initialize(ConnectionManager2.getInstance().getConnectionInfoRepository());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        // The chosen theme always differs from the stored one, so the check at the end passes only
        // if OK wrote it to the file.
        ThemeSetting before = AppSettings.getInstance().getTheme();
        ThemeSetting chosen = before == ThemeSetting.DARK ? ThemeSetting.LIGHT : ThemeSetting.DARK;
        List<String> pages = new ArrayList<>();
        List<String> cut = new ArrayList<>();
        try {
            shell.setLayout(new GridLayout());
            AppWindow.create(shell).createContents();
            MenuItem edit = Arrays.stream(shell.getMenuBar().getItems()).filter(i -> i.getText().equals("&Edit"))
                    .findFirst().orElseThrow();
            MenuItem preferences = Arrays.stream(edit.getMenu().getItems())
                    .filter(i -> i.getText().startsWith("&Preferences")).findFirst().orElseThrow();

            // Opening Preferences below blocks in the dialog's own event loop, and the asserts
            // after it run only once that returns. This runnable fires inside that loop 500 ms
            // later, walks every page, picks the theme and presses OK.
            display.timerExec(500, () -> {
                Shell dialog = Arrays.stream(display.getShells()).filter(s -> "Preferences".equals(s.getText()))
                        .findFirst().orElseThrow();
                // The first List in the dialog, in depth-first order, is the page list.
                org.eclipse.swt.widgets.List list = find(dialog, org.eclipse.swt.widgets.List.class).get(0);
                pages.addAll(Arrays.asList(list.getItems()));
                // The page area is taken as the page list's second sibling, so the dialog must
                // keep that order.
                Composite pageArea = (Composite) list.getParent().getChildren()[1];
                for (String page : pages) {
                    list.setSelection(pages.indexOf(page));
                    list.notifyListeners(SWT.Selection, new Event());
                    // Only leaf controls (non-composites or empty composites) count; any that
                    // sticks out of the page area is recorded against its page.
                    find(pageArea, Control.class).stream().filter(c -> !(c instanceof Composite) || ((Composite) c).getChildren().length == 0)
                            .filter(c -> !within(c, pageArea)).forEach(c -> cut.add(page + ": " + c));
                }
                list.setSelection(pages.indexOf("Appearance and Fonts"));
                list.notifyListeners(SWT.Selection, new Event());
                Combo theme = find(dialog, Combo.class).stream()
                        .filter(c -> Arrays.asList(c.getItems()).contains(chosen.getAlphabeticString())).findFirst().orElseThrow();
                // Selecting by ordinal relies on the combo listing the themes in ThemeSetting's
                // declaration order.
                theme.select(chosen.ordinal());
                // SWT's select does not fire Selection itself, so the listener is run by hand.
                theme.notifyListeners(SWT.Selection, new Event());
                Button ok = find(dialog, Button.class).stream().filter(b -> b.getText().equals("OK")).findFirst().orElseThrow();
                ok.notifyListeners(SWT.Selection, new Event());
            });
            // The Edit menu opened and closed keeps its items for the next opening, out of play (their
            // accelerators too) but Preferences until then.
            edit.getMenu().notifyListeners(SWT.Show, new Event());
            edit.getMenu().notifyListeners(SWT.Hide, new Event());
            // Runs every pending event so the Hide handling has finished before the enabled items
            // are checked.
            while (display.readAndDispatch()) {
            }
            assertEquals(List.of(preferences), Arrays.stream(edit.getMenu().getItems()).filter(MenuItem::getEnabled).toList());
            edit.getMenu().notifyListeners(SWT.Show, new Event());
            // Opening the menu again brings back more items than Preferences alone.
            assertTrue(edit.getMenu().getItemCount() > 1);
            preferences.notifyListeners(SWT.Selection, new Event());

            assertEquals(List.of(), cut);
            assertTrue(pages.containsAll(List.of("Collection History", "Network", "IntelliShell", "UUID Encoding",
                    "Appearance and Fonts", "Notifications", "Shortcuts", "Display Information", "SSH Profiles")), pages::toString);
            AppSettings stored = AppSettings.load(AppPaths.resolve(AppSettings.SETTINGS_FILE));
            assertNotNull(stored);
            assertEquals(chosen, stored.getTheme());
        } finally {
            // The test writes the real settings file under AppPaths, so the earlier theme is put
            // back and saved whatever the outcome.
            AppSettings.getInstance().setTheme(before);
            AppSettings.getInstance().save();
            while (display.readAndDispatch()) {
            }
            shell.dispose();
        }
    }

    /** Whether the control lies within each enclosing composite up to the top (below a scrolled one, in width). */
    private static boolean within(Control control, Composite top) {
        // The control's bounds in display coordinates, so they can be compared with each
        // ancestor's client area.
        Rectangle bounds = control.getDisplay().map(control.getParent(), null, control.getBounds());
        boolean scrolls = false;
        // Walks from the control's parent up to and including top; stopping at top's parent is
        // what makes top itself be checked.
        for (Composite parent = control.getParent(); parent != top.getParent(); parent = parent.getParent()) {
            // Once a ScrolledComposite has been passed, vertical overflow is allowed and only
            // width is checked. For example, a control at x 300 and width 200 in an area spanning
            // x 0 to 400 fails, since 300 + 200 > 400.
            scrolls |= parent instanceof ScrolledComposite;
            Rectangle area = control.getDisplay().map(parent, null, parent.getClientArea());
            if (bounds.x < area.x || bounds.x + bounds.width > area.x + area.width
                    || !scrolls && (bounds.y < area.y || bounds.y + bounds.height > area.y + area.height)) {
                return false;
            }
        }
        return true;
    }

    private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            // Only visible matches are kept, but every composite is searched, in pre-order: a
            // parent comes before its descendants.
            if (type.isInstance(child) && child.isVisible()) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                found.addAll(find((Composite) child, type));
            }
        }
        return found;
    }
}
