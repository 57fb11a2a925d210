package app.utils.connman;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * A small window over a composite that shows that a long task runs, with a Cancel button; it
 * opens when created and stays until {@link #close()}. Cancel only tells the listeners, which
 * decide whether to stop the task and close the window.
 */
public class ProgressDialog {

    private final Shell shell;
    private final Label titleLabel;
    private final List<Listener> cancelListeners = new ArrayList<>();

    public ProgressDialog(Composite parent) {
        // A tool window with a border that stays above other windows and belongs to the parent's
        // shell.
        shell = new Shell(parent.getShell(), SWT.TOOL | SWT.ON_TOP | SWT.BORDER);
        shell.setLayout(new GridLayout(1, false));
        titleLabel = new Label(shell, SWT.NONE);
        titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        ProgressBar bar = new ProgressBar(shell, SWT.INDETERMINATE);
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button cancel = new Button(shell, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        cancel.addListener(SWT.Selection, this::fireCancel);
        // Closing the window by the system counts as cancel, and the window stays open until a
        // listener closes it.
        shell.addListener(SWT.Close, e -> {
            e.doit = false;
            fireCancel(e);
        });

        // The width is fixed at 300 pixels and the height follows from the content at that width.
        Point size = shell.computeSize(300, SWT.DEFAULT);
        // A null target maps the parent's client area to display coordinates, which setBounds on a
        // top-level shell expects.
        Rectangle area = parent.getDisplay().map(parent, null, parent.getClientArea());
        // This centres the window on the parent, e.g. area x 100 and width 800 with size 300 give
        // x 100 + (800 - 300) / 2 = 350.
        shell.setBounds(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2, size.x, size.y);
        shell.open();
    }

    public void setTitle(String title) {
        // After close() this does nothing, so a late title update cannot touch a disposed widget.
        if (!shell.isDisposed()) {
            titleLabel.setText(title);
            shell.setText(title);
            shell.layout(true, true);
        }
    }

    public void addCancelListener(Listener listener) {
        cancelListeners.add(listener);
    }

    private void fireCancel(Event event) {
        // The list is copied first, so a listener may add another listener while the event is
        // handed out.
        new ArrayList<>(cancelListeners).forEach(l -> l.handleEvent(event));
    }

    /** Closes the window; later calls do nothing. */
    public void close() {
        if (!shell.isDisposed()) {
            shell.dispose();
        }
    }
}
