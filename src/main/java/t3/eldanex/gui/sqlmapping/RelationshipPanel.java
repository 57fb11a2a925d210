package t3.eldanex.gui.sqlmapping;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import utils.sqlexport.mongomappings.RelationalMapping;

/**
 * Base of the mapping dialog's relationship panels (embed, link on child, link on parent, detach):
 * each holds a relationship of its kind, shows its settings and hands it back with {@link #get()}.
 */
abstract class RelationshipPanel extends Composite {

    private RelationalMapping relationship;
    /** True while the controls are filled from a relationship, so their listeners change nothing. */
    private boolean showing;

    RelationshipPanel(Composite parent) {
        super(parent, SWT.NONE);
        FormHelper.applyGridStyle(this);
    }

    /** Shows the relationship, which the panel's controls then change. */
    void setMapping(RelationalMapping relationship) {
        this.relationship = relationship;
        showing = true;
        try {
            show(relationship);
        } finally {
            showing = false;
        }
    }

    /** The relationship the panel holds (the last one shown), else a new one of its kind. */
    RelationalMapping get() {
        if (relationship == null) {
            relationship = create();
        }
        return relationship;
    }

    abstract RelationalMapping create();

    /** Adds a labelled text field whose edits go to the consumer. */
    Text addText(String label, Consumer<String> onChange) {
        Label title = new Label(this, SWT.NONE);
        title.setText(label);
        FormHelper.applyLabelStyle(title);
        Text text = new Text(this, SWT.BORDER);
        FormHelper.applyControlStyle(text);
        text.addModifyListener(e -> {
            if (!showing) {
                onChange.accept(text.getText().trim());
            }
        });
        return text;
    }

    /** Adds a note over both columns. */
    void addNote(String note) {
        Label label = new Label(this, SWT.WRAP);
        label.setText(note);
        label.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    }

    abstract void show(RelationalMapping relationship);
}
