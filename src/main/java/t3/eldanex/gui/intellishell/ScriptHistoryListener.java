package t3.eldanex.gui.intellishell;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

import com.google.common.eventbus.Subscribe;

/**
 * The "Script history" button: lists the scripts run in this session, newest first, and opens the
 * chosen one in a new script tab.
 */
class ScriptHistoryListener extends SelectionAdapter {

    static final int MAX_ENTRIES = 50;
    static final int MAX_LABEL = 80;

    /** The scripts run in this session, newest first; the shell posts each run on the event bus. */
    private static final Deque<ScriptBookmark> HISTORY = new ConcurrentLinkedDeque<>();

    static {
        // Registered once, when the class loads, so every panel shares one history that lasts for
        // the whole session.
        EventBus.getInstance().register(new Object() {
            @Subscribe
            public void onScriptRun(ScriptBookmark script) {
                HISTORY.addFirst(script);
                // Trims from the oldest end, keeping at most MAX_ENTRIES (50) scripts. A 51st run
                // drops the oldest one.
                while (HISTORY.size() > MAX_ENTRIES) {
                    HISTORY.removeLast();
                }
            }
        });
    }

    final AbstractIntelliShellPanel owner;

    ScriptHistoryListener(AbstractIntelliShellPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        showMenu(owner, (ToolItem) e.widget);
    }

    /**
     * Shows the scripts run in this session under the tool item.
     */
    static void showMenu(AbstractIntelliShellPanel owner, ToolItem toolItem) {
        Menu menu = new Menu(owner.getShell(), SWT.POP_UP);
        // Disposing later rather than in the Hide event keeps the menu alive for an item selection
        // delivered after it hides.
        menu.addListener(SWT.Hide, event -> menu.getDisplay().asyncExec(menu::dispose));
        if (HISTORY.isEmpty()) {
            MenuItem empty = new MenuItem(menu, SWT.PUSH);
            empty.setText("No scripts were run yet");
            empty.setEnabled(false);
        }
        // Newest first. The concurrent deque lets scripts posted during this loop arrive without
        // breaking the iteration.
        for (ScriptBookmark script : HISTORY) {
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(label(script.getText()));
            item.addListener(SWT.Selection, event -> owner.getController().getHost().openInTab(script.getText(), true));
        }
        Rectangle bounds = toolItem.getBounds();
        // The bottom-left corner of the tool item, in display coordinates, so the menu drops down
        // below it.
        Point point = toolItem.getParent().toDisplay(new Point(bounds.x, bounds.y + bounds.height));
        menu.setLocation(point.x, point.y);
        menu.setVisible(true);
    }

    /** The first line of the script, shortened, with '&' kept from turning into a mnemonic. */
    static String label(String text) {
        // Null gives an empty label. Surrounding whitespace is dropped and only the first line is
        // kept, whatever the line break.
        String line = text == null ? "" : text.strip().split("\\R", 2)[0];
        // For example, a 100-character line becomes its first 77 characters plus "...", exactly
        // 80.
        if (line.length() > MAX_LABEL) {
            line = line.substring(0, MAX_LABEL - 3) + "...";
        }
        // Doubled after shortening, so a label holding '&' can be longer than 80 characters.
        return line.replace("&", "&&");
    }
}
