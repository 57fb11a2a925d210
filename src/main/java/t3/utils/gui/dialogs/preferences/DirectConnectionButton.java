package t3.utils.gui.dialogs.preferences;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * One choice of a set on a preference page: a radio button with its title and a description
 * below. Choosing it runs the action, which clears the other choices of the set.
 */
public class DirectConnectionButton {

    /**
     * Holds the radio and its description; this is the control handed out for layout and search.
     */
    private final Composite composite;
    private final Button button;
    private final String title;

    public DirectConnectionButton(Composite parent, String title, String description, Runnable onSelect) {
        this.title = title;
        composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        // Each radio sits in its own composite, so SWT does not group it with the others. Clearing
        // them is left to onSelect.
        button = new Button(composite, SWT.RADIO);
        button.setText(title);
        // A radio fires Selection both when it is chosen and when it is cleared. onSelect runs
        // only when it becomes chosen.
        button.addListener(SWT.Selection, event -> {
            if (button.getSelection()) {
                onSelect.run();
            }
        });

        Label text = new Label(composite, SWT.WRAP);
        text.setText(description);
        GridData textData = new GridData(SWT.FILL, SWT.TOP, true, false);
        // Indented under the radio's text, and wrapped at 400 px.
        textData.horizontalIndent = 20;
        textData.widthHint = 400;
        text.setLayoutData(textData);
    }

    public void setSelected(boolean selected) {
        // Setting the selection in code fires no Selection event, so onSelect does not run.
        button.setSelection(selected);
    }

    public boolean isSelected() {
        return button.getSelection();
    }

    public Control getControl() {
        return composite;
    }

    public boolean isDisposed() {
        return composite.isDisposed();
    }

    /**
     * The title and the control, for the settings search.
     */
    public Pair<String, Control> getSearchEntry() {
        return new Pair<>(title, composite);
    }
}
