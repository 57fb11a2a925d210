package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Shown in a results panel before its stage has output: a message and a button that runs the
 * stage.
 */
class PlaceholderPanel extends Composite {
    private final Label messageLabel;

    PlaceholderPanel(Composite parent, Runnable onRefresh) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));
        messageLabel = new Label(this, SWT.WRAP | SWT.CENTER);
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.END, true, true));
        Button run = new Button(this, SWT.PUSH);
        run.setText("Run");
        run.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, true, true));
        // Without an action the button is disabled, so its listener only runs when there is one.
        run.setEnabled(onRefresh != null);
        run.addListener(SWT.Selection, e -> onRefresh.run());
    }

    void setMessage(String message) {
        // A null message shows as empty text. The relayout lets the wrapped label take its new
        // height.
        messageLabel.setText(message == null ? "" : message);
        layout(true, true);
    }
}
