package t3.eldanex.mongodb.querybuilder.gui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;

/**
 * An input of a query builder condition: it edits a value model (a typed value) and saves it as
 * its state.
 */
public abstract class AbstractInputEditor extends Composite implements ActionCallback {

    static final String TYPE_KEY = "type";
    static final String VALUE_KEY = "value";

    protected AbstractInputEditor(Composite parent, int style) {
        super(parent, style);
    }

    /** The typed value the input edits. */
    public abstract DocumentField getValueModel();

    abstract void updateBackground();

    abstract void focusTypeCombo();

    /** Finishes the input once built: takes the parent's colours and the focus. */
    void init() {
        updateBackground();
        focusTypeCombo();
    }

    /**
     * Takes the type from the state being restored, if one is.
     */
    void restore() {
        AbstractQueryBuilder state = ActionCallback.currentState();
        if (state != null && state.get(TYPE_KEY) != null) {
            FieldType type = FieldType.fromString(String.valueOf(state.get(TYPE_KEY)));
            if (type != FieldType.UNKNOWN) {
                getValueModel().setFieldType(type);
            }
        }
        updateBackground();
    }

    /** Writes the value model into the state. */
    void fillState(AbstractQueryBuilder state) {
        DocumentField value = getValueModel();
        state.put(TYPE_KEY, value.getFieldType().toString());
        state.put(VALUE_KEY, value.getValue());
    }

    /** Names the help topic of the control. */
    void setHelpId(Control control, String helpId) {
        control.setData("helpId", helpId);
    }
}
