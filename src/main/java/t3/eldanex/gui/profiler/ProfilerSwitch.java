package t3.eldanex.gui.profiler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * An on/off switch drawn as a slider: a click flips it (while enabled) and tells the listeners the
 * new position.
 */
class ProfilerSwitch extends Canvas {

    private static final int WIDTH = 36;
    private static final int HEIGHT = 18;

    private final List<Consumer<Boolean>> listeners = new ArrayList<>();
    private boolean checked;

    ProfilerSwitch(Composite parent, int style) {
        // Double buffering avoids flicker when the switch is redrawn on every change.
        super(parent, style | SWT.DOUBLE_BUFFERED);
        addPaintListener(e -> paint(e.gc));
        addListener(SWT.MouseUp, e -> {
            // A click while disabled neither flips the switch nor notifies.
            if (isEnabled()) {
                // The state is flipped before the listeners hear it, so isChecked already gives
                // the new position.
                setChecked(!checked);
                listeners.forEach(listener -> listener.accept(checked));
            }
        });
    }

    boolean isChecked() {
        return checked;
    }

    /**
     * Setting the position from code does not notify the listeners.
     */
    void setChecked(boolean checked) {
        this.checked = checked;
        redraw();
    }

    /** The listener hears the position the user switched to. */
    void addListener(Consumer<Boolean> listener) {
        listeners.add(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        redraw();
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // Two extra pixels around the drawing: 38 x 20.
        return new Point(WIDTH + 2, HEIGHT + 2);
    }

    private void paint(GC gc) {
        gc.setAntialias(SWT.ON);
        // The disabled colour wins over the on and off colours.
        int track = !isEnabled() ? SWT.COLOR_WIDGET_NORMAL_SHADOW
                : checked ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_DARK_GRAY;
        Color trackColor = getDisplay().getSystemColor(track);
        gc.setBackground(trackColor);
        // An arc as large as the height rounds both ends fully: a 36 x 18 pill.
        gc.fillRoundRectangle(0, 0, WIDTH, HEIGHT, HEIGHT, HEIGHT);
        gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        // The knob is 14 px wide; on, x = 36 - 18 + 2 = 20, so it spans 20 to 34; off, x = 2. That
        // leaves a 2 px margin on either side.
        int knobX = checked ? WIDTH - HEIGHT + 2 : 2;
        gc.fillOval(knobX, 2, HEIGHT - 4, HEIGHT - 4);
    }
}
