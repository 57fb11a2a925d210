/*
 * Progress area for a running schema analysis: a full-width bar, a read-only scrolling message box
 * and a Cancel button. Other code drives it through setProgress, setMessage and appendMessage, and
 * each of these returns silently once the panel or its target widget is disposed. Cancelling goes
 * through CancelButtonListener, which reaches the tab's presenter through the dialog field.
 */
package app.schema.docgen;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public class AnalysisProgressPanel extends Composite {
    final ProgressBar progressBar;
    private final Text messageText;
    final Button cancelButton;
    final SchemaAnalysisTab dialog;

    AnalysisProgressPanel(SchemaAnalysisTab dialog) {
        // The parent is the tab's contentArea, so that area must exist before this panel is built.
        super(dialog.contentArea, SWT.NONE);
        this.dialog = dialog;
        // The same focus listener goes on the panel and on the message box, so focusing either one
        // refreshes the tab.
        addFocusListener(dialog.focusListener);
        setLayout(LayoutFactory.grid().margins(8, 8, 5, 8).columns(2).build());

        progressBar = new ProgressBar(this, SWT.NONE);
        // Spans both grid columns with a height hint of 5, which makes a thin bar across the full
        // width.
        progressBar.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER)
              .grab(true, false).hints(0, 5).span(2,1).build());

        messageText = new Text(this, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
        messageText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        messageText.addFocusListener(dialog.focusListener);

        // empty filler label
        new Label(this, SWT.NONE);

        // The filler label takes the first column, so this button lands in the second column,
        // right-aligned with a 75-pixel width hint.
        cancelButton = new Button(this, SWT.NONE);
        GridData gdButton = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        gdButton.widthHint = 75;
        cancelButton.setLayoutData(gdButton);
        cancelButton.setText("Cancel");
        cancelButton.addSelectionListener(new CancelButtonListener(this));
    }

    void setProgress(int progress) {
        // Guards against updates arriving after the panel has closed; without it setSelection
        // would hit a disposed widget.
        if(isDisposed() || UiThread.isDisposed(progressBar)) return;
        progressBar.setSelection(progress);
    }

    void setMessage(String message) {
        if(isDisposed() || UiThread.isDisposed(messageText)) return;
        messageText.setText(message);
    }

    void appendMessage(String message) {
        if(isDisposed() || UiThread.isDisposed(messageText)) return;
        // Adds to the existing text, unlike setMessage, which replaces it.
        messageText.append(message);
    }
}
