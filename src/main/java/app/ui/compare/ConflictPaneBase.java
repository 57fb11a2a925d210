package app.ui.compare;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.secure.store.StoreException;
import app.sync.SyncContext;
import app.sync.SyncRunner;
import app.history.ui.ConflictItem;
import app.utils.connman.Connection2;
import app.utils.gui.BusySpinner;
import app.utils.gui.SpinnerImage;
import app.utils.gui.SpinnerFactory;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * Base panel for a compare scan, holding the two connection names, the consumers registered
 * through addConsumer, and the running session and spinner that subclasses drive.
 */
public abstract class ConflictPaneBase extends Composite {

    protected final Connection2 connectionManager;
    protected final String sourceName;
    protected final String targetName;
    /**
     * Callbacks registered by addConsumer, kept in registration order; duplicates are kept as
     * added.
     */
    protected final List<Consumer<SyncContext>> consumers = new ArrayList<>();
    protected final List<Runnable> entries = new ArrayList<>();


    /**
     * This is left null here; subclasses assign it.
     */
    protected SyncRunner session;
    /**
     * Assigned only by buildProgressPanel, so it stays null until that panel has been built.
     */
    protected BusySpinner spinner;

    // ——————————————————————————————————————————————————————————————————————————
    // Constructor
    // ——————————————————————————————————————————————————————————————————————————

    public ConflictPaneBase(Composite parent, int style, Connection2 connectionManager,
                     String sourceName, String targetName) {
        // The three values are stored as given, without null checks.
        super(parent, style);
        this.connectionManager = connectionManager;
        this.sourceName = sourceName;
        this.targetName = targetName;
    }


    /*
     ****************************************************************************
     * Protected methods
     ****************************************************************************
     */


    /**
     * When compare source and target, the page "progress" panel
     *
     * @param parent parent composite
     * @return Composite
     */
    protected Composite buildProgressPanel(Composite parent) {
        Composite c = new Composite(parent, SWT.NONE);
        // There is one column, so the fillers, spinner, text and button stack top to bottom.
        c.setLayout(LayoutFactory.builder()
                .numColumns(1)
                .marginWidthHeight(0, 0)
                .spacing(5, 5)
                .margins(0, 5, 5, 5)
                .build());
        // The panel takes the full width of its parent but no extra height.
        c.setLayoutData(GridDataBuilder.create()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .build());

        // Top filler
        Label label = new Label(c, SWT.NONE);
        // This filler and the bottom one both grab extra height and share it, which centres the
        // spinner, text and button vertically.
        label.setLayoutData(GridDataBuilder.createCentered()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());

        // The wait image
        Composite spinnerContainer = new Composite(c, SWT.NONE);
        spinnerContainer.setLayoutData(GridDataBuilder.createCentered()
                .alignment(SWT.CENTER, SWT.CENTER)
                .grab(true, false)
                .build());
        // The spinner widget lives in its own centred container so its size does not stretch with
        // the column.
        spinner = SpinnerFactory.create(spinnerContainer, SWT.CENTER, SpinnerImage.Spinner16x16);

        // Progress text
        label = new Label(c, SWT.WRAP);
        // The height hint of 10 keeps the wrapping text row small; its text is read once here from
        // getProgressText and is not refreshed by this method.
        label.setLayoutData(GridDataBuilder.createCentered()
                .size(SWT.DEFAULT, 10)
                .alignment(SWT.CENTER, SWT.CENTER)
                .grab(true, false)
                .build());
        label.setText(getProgressText());
        label.setAlignment(SWT.CENTER);

        // Button
        Button btn = new Button(c, SWT.PUSH);
        btn.setText("Stop scan");
        btn.setLayoutData(GridDataBuilder.create()
                .alignment(SWT.CENTER, SWT.TOP)
                .grab(true, false)
                .build());
        // The stop button hands this panel to ReloadSelectionListener, which decides what a stop
        // does.
        btn.addSelectionListener(new ReloadSelectionListener(this));

        // Bottom filler
        label = new Label(c, SWT.NONE);
        label.setLayoutData(GridDataBuilder.createCentered()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());
        return c;
    }

    /**
     * buildProgressPanel calls this once for the text under the spinner.
     */
    protected abstract String getProgressText();

    public abstract void reset();

    /**
     * Starts comparing for the given conflict; StoreException can be thrown before the
     * returned future exists.
     */
    public abstract CompletableFuture<SyncContext> runComparison(ConflictItem conflict) throws StoreException;

    /*
     ****************************************************************************
     * Support
     ****************************************************************************
     */

    void showControl(Control c, StackLayout s) {
        // Only the top control of a StackLayout shows, and laying out all descendants makes the
        // switch visible. For that to reach it, s must be the layout of a composite inside this
        // one.
        s.topControl = c;
        layout(true, true);
    }

    public void addConsumer(Consumer<SyncContext> c) {
        // The list is a plain ArrayList, and null is added like any other value.
        consumers.add(c);
    }

}
