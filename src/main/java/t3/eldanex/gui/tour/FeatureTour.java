package t3.eldanex.gui.tour;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.telemetry.TelemetryLogger;

/**
 * A guided tour over a tab: a small window beside the part of the tab that each step explains,
 * with buttons to go to the next step or to end the tour. Steps are numbered from 0; each step
 * runs its action (which shows the page for it) and may name the control it points at. The time
 * spent on each step is logged when the tour ends.
 */
public final class FeatureTour {

    private static final int WIDTH = 320;
    /**
     * Only one tour runs at a time; init ends the old one before it makes a new one.
     */
    private static FeatureTour instance;

    private final Shell parent;
    /**
     * A sorted map lets higherKey find the next step in index order, even when indexes have gaps.
     */
    private final TreeMap<Integer, Step> steps = new TreeMap<>();
    private final List<Long> stepTimes = new ArrayList<>();
    private Shell popup;
    private Label title;
    private Label text;
    private Button next;
    /**
     * Until a page sets it, current is -1, so the first Next runs the lowest step.
     */
    private int current = -1;
    private long stepStarted;
    private Control target;

    /** One step: the action that shows its page, and the control it points at (or null). */
    private record Step(Runnable action, Control target) {
    }

    private FeatureTour(Shell parent) {
        this.parent = parent;
    }

    /**
     * Starts a new tour over the shell, ending the one that runs.
     */
    public static FeatureTour init(Shell shell) {
        if (instance != null) {
            instance.close();
        }
        instance = new FeatureTour(shell);
        return instance;
    }

    public static FeatureTour startOn(Shell shell) {
        return init(shell);
    }

    /**
     * The tour that runs, or null when none was started.
     */
    public static FeatureTour getInstance() {
        return instance;
    }

    public void addStep(int index, Runnable action, Control target) {
        steps.put(index, new Step(action, target));
    }

    // ---- the pages

    public void showWelcome() {
        // With current at 0, Next goes to the first step above 0; a step added at index 0 is never
        // run by Next.
        current = 0;
        show("Welcome", "Take a short tour of this tab. Click Next to see its parts.", null);
    }

    public void showFirstPage() {
        current = 0;
        show("Welcome to the Collection Tab", "Query, sort and project the documents of a collection, and "
                + "view them as a table, a tree or JSON. Click Next to see its parts.", null);
    }

    public void highlightEditor(Control control) {
        show("Editor", "Type the query here.", control);
    }

    public void highlightQuery(Control control) {
        show("Query", "Enter the filter, projection and sort of the query, and how many documents to skip "
                + "and to show.", control);
    }

    public void highlightToolBar(Control control) {
        show("Tool bar", "Switch the query builder and the AI helper on or off, and see the query history.",
                control);
    }

    public void highlightMainToolBar(Control control) {
        show("Run", "Run the query, page through the results, and save the query or load a saved one.",
                control);
    }

    public void highlightResults(Control control) {
        show("Results", "The documents that the query finds are shown here.", control);
    }

    public void showFinish() {
        finish();
    }

    public void finish() {
        show("That's it", "You have seen the parts of this tab. Close this window to start working.", null);
        // The button is set to Close whatever steps remain, overriding the label that show chose.
        next.setText("Close");
    }

    /**
     * Tells the running tour, if any, that its shell is being resized (true) or was moved (false);
     * either way the tour window is placed beside its control again.
     */
    public static void setResizing(boolean resizing) {
        // The flag is ignored; both moving and resizing only place the window again.
        if (instance != null) {
            instance.relocate();
        }
    }

    /**
     * Places the tour window beside its control again, e.g. after the shell was moved or resized.
     */
    public void relocate() {
        if (popup != null && !popup.isDisposed()) {
            popup.setLocation(locationFor(target));
        }
    }

    private void show(String heading, String message, Control control) {
        // This ends the timing of the page shown before, so it must come before the new page is
        // set up.
        recordStepTime();
        if (popup == null || popup.isDisposed()) {
            createPopup();
        }
        target = control;
        title.setText(heading);
        text.setText(message);
        next.setText(steps.higherKey(current) == null ? "Close" : "Next");
        // The height is computed for the fixed width so that wrapped text fits.
        popup.setSize(popup.computeSize(WIDTH, SWT.DEFAULT));
        popup.setLocation(locationFor(control));
        popup.setVisible(true);
    }

    private void createPopup() {
        popup = new Shell(parent, SWT.TOOL | SWT.ON_TOP | SWT.BORDER);
        popup.setLayout(new GridLayout(1, false));
        title = new Label(popup, SWT.NONE);
        text = new Label(popup, SWT.WRAP);
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        // The text gets 20 pixels less than the window, 300 of its 320, which leaves room for
        // margins.
        data.widthHint = WIDTH - 20;
        text.setLayoutData(data);
        Composite buttons = new Composite(popup, SWT.NONE);
        buttons.setLayout(new GridLayout(2, true));
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        Button skip = new Button(buttons, SWT.PUSH);
        skip.setText("End tour");
        skip.addListener(SWT.Selection, e -> close());
        next = new Button(buttons, SWT.PUSH);
        next.addListener(SWT.Selection, e -> nextStep());
        // Clearing popup on dispose makes the next show build a fresh window.
        popup.addListener(SWT.Dispose, e -> popup = null);
        stepStarted = System.currentTimeMillis();
    }

    /** Runs the step after the current one, or ends the tour after the last. */
    private void nextStep() {
        Integer following = steps.higherKey(current);
        if (following == null) {
            close();
            return;
        }
        current = following;
        // The step's action is expected to call one of the show methods to display its page.
        steps.get(following).action().run();
    }

    private Point locationFor(Control control) {
        if (control != null && !control.isDisposed() && control.isVisible()) {
            Rectangle bounds = control.getBounds();
            // The point sits 20 pixels right of the control's left edge and at most 40 pixels
            // below its top. For example, a control at (100, 50) that is 25 high gives (120, 75)
            // in the parent's coordinates.
            Point corner = control.getParent().toDisplay(bounds.x, bounds.y + Math.min(bounds.height, 40));
            return new Point(corner.x + 20, corner.y);
        }
        Rectangle area = parent.getBounds();
        // With no usable control the window is centred across the shell and a third of the way
        // down. For example, a shell at x 0 that is 1000 wide gives x = (1000 - 320) / 2 = 340.
        return new Point(area.x + (area.width - WIDTH) / 2, area.y + area.height / 3);
    }

    private void recordStepTime() {
        long now = System.currentTimeMillis();
        if (popup != null && !popup.isDisposed()) {
            // Times are whole seconds, so a page shown for under a second counts as 0; the first
            // show records nothing because no popup exists yet.
            stepTimes.add((now - stepStarted) / 1000);
        }
        stepStarted = now;
    }

    /**
     * Ends the tour and logs how long each step was shown.
     */
    public void close() {
        if (popup != null && !popup.isDisposed()) {
            // The last page's time is recorded before the window goes away, so it is included in
            // the log.
            recordStepTime();
            popup.dispose();
            long[] times = stepTimes.stream().mapToLong(Long::longValue).toArray();
            TelemetryLogger.INSTANCE.logFeatureTourUsage(this, times);
        }
        // Closing an older tour must not clear a newer one that init has already set.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public String toString() {
        return "FeatureTour";
    }
}
