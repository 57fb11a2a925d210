package t3.utils.gui.dialogs.notifications;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows notifications as small windows stacked in the lower right corner of the application
 * window. Non-persistent ones close after the duration set in Preferences > Notifications; a notification added under
 * an id replaces the one shown under that id. Must be called on the display thread.
 */
public final class NotificationCenter {

    /**
     * One shared instance, reachable under two names.
     */
    public static final NotificationCenter INSTANCE = new NotificationCenter();
    public static final NotificationCenter instance = INSTANCE;

    static final int AUTO_CLOSE_MS = 8000;
    /**
     * Popup width in pixels. The message wraps at WIDTH - 40, which leaves room for the strip and
     * the margins.
     */
    private static final int WIDTH = 360;
    private static final int GAP = 8;

    /**
     * Insertion order is the stacking order, so the first shown sits lowest. An id shown again is
     * removed and put back, which moves it to the top.
     */
    private final Map<Object, Shell> open = new LinkedHashMap<>();

    private NotificationCenter() {
    }

    public void show(Notification notification) {
        // A fresh random id never matches an open one, so this never replaces anything.
        show(notification, UUID.randomUUID(), null);
    }

    public void post(Notification notification) {
        show(notification);
    }

    /** A notification of the kind with the message and no title. */
    public void show(Shell parent, NotificationType type, String message) {
        // The title is empty, so the title label shows nothing.
        show(new Notification(type, "", message));
    }

    public void showMessage(Shell parent, NotificationType type, String message) {
        show(parent, type, message);
    }

    /** Adds a notification; {@code onClose} runs when the user closes it without its action. */
    public void add(Notification notification, UUID id, Runnable onClose) {
        show(notification, id, onClose);
    }

    /** Shows the notification under the id, replacing one shown under the same id. */
    public void show(Notification notification, UUID id) {
        show(notification, id, null);
    }

    /** Shows the notification under the id; {@code onClose} runs when the user dismisses it. */
    public void show(Notification notification, UUID id, Runnable onClose) {
        Display display = Display.getDefault();
        // Taken out of the map before disposal, so the old shell's dispose listener finds nothing
        // to remove.
        Shell old = open.remove(id);
        if (old != null && !old.isDisposed()) {
            old.dispose();
        }
        Shell popup = build(display, notification, onClose);
        open.put(id, popup);
        // Runs however the popup goes (timer, close mark, a button, closeAll or its parent
        // closing) and restacks the rest. The two-argument remove drops the entry only while it
        // still maps to this popup, so a replaced shell can't remove its successor.
        popup.addDisposeListener(e -> {
            open.remove(id, popup);
            arrange(display);
        });
        // Placed before it becomes visible, so it first appears in its final spot.
        arrange(display);
        popup.setVisible(true);
        if (!notification.isPersistent()) {
            // The delay is read from the settings each time a popup is shown. The popup may
            // already be gone by then, hence the check.
            display.timerExec((int) t3.utils.store.AppSettings.getInstance().getDurationMillis(), () -> {
                if (!popup.isDisposed()) {
                    popup.dispose();
                }
            });
        }
    }

    /** Closes every notification shown now. */
    public void closeAll() {
        // Works on a copy because each dispose removes its entry from the map through the dispose
        // listener. onClose callbacks are not run here.
        new ArrayList<>(open.values()).stream().filter(shell -> !shell.isDisposed()).forEach(Shell::dispose);
    }

    private Shell build(Display display, Notification n, Runnable onClose) {
        Shell parent = display.getActiveShell();
        // Parented to the active shell when there is one, else a top-level shell. NO_FOCUS keeps
        // keyboard focus where the user is typing.
        Shell popup = parent != null ? new Shell(parent, SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS | SWT.BORDER)
                : new Shell(display, SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS | SWT.BORDER);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 10;
        layout.marginHeight = 8;
        popup.setLayout(layout);
        popup.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        // Makes every child label and composite take the info background.
        popup.setBackgroundMode(SWT.INHERIT_FORCE);

        Label strip = new Label(popup, SWT.NONE);
        // The strip is the first column and spans the three rows (head, text, buttons), 4 px wide.
        GridData stripData = new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 3);
        stripData.widthHint = 4;
        strip.setLayoutData(stripData);
        strip.setBackground(color(display, n.getType()));

        Composite head = new Composite(popup, SWT.NONE);
        GridLayout headLayout = new GridLayout(2, false);
        headLayout.marginWidth = 0;
        headLayout.marginHeight = 0;
        head.setLayout(headLayout);
        head.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        Label title = new Label(head, SWT.NONE);
        title.setText(n.getTitle() == null ? "" : n.getTitle());
        title.setFont(JFaceResources.getBannerFont());
        title.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Label close = new Label(head, SWT.NONE);
        close.setText("\u2715");
        close.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        close.setCursor(display.getSystemCursor(SWT.CURSOR_HAND));
        // onClose runs only for this close mark, never for the timer, closeAll, the action or a
        // score.
        close.addListener(SWT.MouseUp, e -> {
            popup.dispose();
            if (onClose != null) {
                onClose.run();
            }
        });

        Label text = new Label(popup, SWT.WRAP);
        text.setText(n.getMessage() == null ? "" : n.getMessage());
        text.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        GridData textData = new GridData(SWT.FILL, SWT.TOP, true, false);
        textData.widthHint = WIDTH - 40;
        text.setLayoutData(textData);

        Composite buttons = new Composite(popup, SWT.NONE);
        buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        List<Button> made = new ArrayList<>();
        if (n.getScoreHandler() != null) {
            // Eleven equal columns for scores 0 to 10. An action button, if any, wraps to the next
            // row.
            buttons.setLayout(new GridLayout(11, true));
            for (int score = 0; score <= 10; score++) {
                // A per-iteration copy, because the lambda needs an effectively final value.
                int chosen = score;
                Button b = new Button(buttons, SWT.PUSH);
                b.setText(String.valueOf(score));
                b.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
                b.addListener(SWT.Selection, e -> {
                    // The popup is gone before the handler runs, so the handler can show another
                    // notification.
                    popup.dispose();
                    n.getScoreHandler().accept(chosen);
                });
                made.add(b);
            }
        } else {
            buttons.setLayout(new GridLayout(1, false));
        }
        if (n.getActionText() != null && n.getAction() != null) {
            Button action = new Button(buttons, SWT.PUSH);
            action.setText(n.getActionText());
            action.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
            action.addListener(SWT.Selection, e -> {
                popup.dispose();
                n.getAction().run();
            });
            made.add(action);
        }
        ((GridData) buttons.getLayoutData()).exclude = made.isEmpty();
        buttons.setVisible(!made.isEmpty());
        // The height is computed for the fixed WIDTH after all content exists. arrange relies on
        // this size.
        Point size = popup.computeSize(WIDTH, SWT.DEFAULT);
        popup.setSize(size);
        return popup;
    }

    private static Color color(Display display, NotificationType type) {
        // type must not be null; a switch on null throws NullPointerException.
        switch (type) {
            case SUCCESS:
                return display.getSystemColor(SWT.COLOR_DARK_GREEN);
            case ERROR:
                return display.getSystemColor(SWT.COLOR_RED);
            case APP_UPDATE:
            case SURVEY:
                return display.getSystemColor(SWT.COLOR_DARK_MAGENTA);
            default:
                return display.getSystemColor(SWT.COLOR_DARK_BLUE);
        }
    }

    /** Stacks the open popups upwards from the lower right corner of the main window. */
    private void arrange(Display display) {
        Shell[] shells = display.getShells();
        // The first shell's bounds give the area. The primary monitor's client area is used when
        // there is no usable shell.
        Rectangle area = shells.length > 0 && !shells[0].isDisposed() ? shells[0].getBounds()
                : display.getPrimaryMonitor().getClientArea();
        // Example: area y 0, height 800, GAP 8. bottom starts at 792, so a 100 px popup goes at y
        // 692 and the next one ends at 684.
        int bottom = area.y + area.height - GAP;
        for (Shell popup : open.values()) {
            if (popup.isDisposed()) {
                continue;
            }
            Point size = popup.getSize();
            bottom -= size.y;
            // Right-aligned, GAP pixels from the area's right edge.
            popup.setLocation(area.x + area.width - size.x - GAP, bottom);
            bottom -= GAP;
        }
    }
}
