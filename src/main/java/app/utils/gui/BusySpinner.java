package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A busy indicator: an arc that turns while started. Hidden while stopped; {@link #show()} makes
 * it visible and starts it.
 */
public class BusySpinner extends Canvas {

    /**
     * The arc moves 30 degrees per frame, so a full turn takes 12 frames, about 720 ms.
     */
    private static final int FRAME_MS = 60;

    private final int size;
    private int angle;
    private boolean running;

    public BusySpinner(Composite parent, int style, SpinnerImage image) {
        // Double buffering avoids flicker from a redraw every frame.
        super(parent, style | SWT.DOUBLE_BUFFERED);
        // The size is fixed by the image, and computeSize ignores the hints.
        this.size = image.getSize();
        setVisible(false);
        addPaintListener(e -> {
            if (!running) {
                return;
            }
            e.gc.setAntialias(SWT.ON);
            // Line width and inset are size/8 but at least 2, e.g. size 16 gives 2 and a 12x12
            // arc.
            e.gc.setLineWidth(Math.max(2, size / 8));
            e.gc.setForeground(getForeground());
            int inset = Math.max(2, size / 8);
            e.gc.drawArc(inset, inset, size - 2 * inset, size - 2 * inset, angle, 270);
        });
        // Disposal ends the timer chain at its next tick.
        addDisposeListener(e -> running = false);
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        return new Point(size, size);
    }

    public void start() {
        // The guard keeps a second start from adding a second timer chain, which would double the
        // speed.
        if (isDisposed() || running) {
            return;
        }
        running = true;
        setVisible(true);
        tick();
    }

    private void tick() {
        // A tick still pending after stop or dispose ends the chain here.
        if (!running || isDisposed()) {
            return;
        }
        angle = (angle + 30) % 360;
        redraw();
        getDisplay().timerExec(FRAME_MS, this::tick);
    }

    public void show() {
        start();
    }

    public void stop() {
        running = false;
        if (!isDisposed()) {
            setVisible(false);
        }
    }
}
