package t3.eldanex.gui.sqlmapping;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import utils.sqlexport.mongomappings.MongoMapping;

/**
 * Base of the mapping dialog's per-kind panels (column, object fields, array to rows or columns,
 * document): each shows and edits the settings of the mapping it is given.
 */
abstract class MappingPanel extends Composite {

    /** True while the controls are filled from a mapping, so their listeners change nothing. */
    boolean showing;
    MongoMapping mapping;

    MappingPanel(Composite parent) {
        super(parent, SWT.NONE);
        FormHelper.applyGridStyle(this);
    }

    /** Shows the settings of the mapping, which the panel's controls then change. */
    void setMapping(MongoMapping mapping) {
        this.mapping = mapping;
        showing = true;
        try {
            show(mapping);
        } finally {
            showing = false;
        }
        layout(true);
    }

    abstract void show(MongoMapping mapping);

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
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    }
}
