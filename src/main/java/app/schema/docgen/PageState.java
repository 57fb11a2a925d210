package app.schema.docgen;

import java.lang.reflect.Constructor;
import java.util.Map;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

/**
 * The saved state of the analysis options page ({@link AnalysisPane}): the values of its tracked
 * controls by key. Restoring it rebuilds the page with those values.
 */
public class PageState extends AbstractQueryBuilder {

    public PageState() {
    }

    public PageState(Map map) {
        super(map);
    }

    @Override
    public String getType() {
        return "AnalysisOptionsPage";
    }

    @Override
    public ActionCallback createPanel(TabContext context) {
        try {
            // The constructor is looked up by reflection and made accessible, so it need not be
            // public.
            Constructor<AnalysisPane> constructor = AnalysisPane.class.getDeclaredConstructor(PageState.class, TabContext.class);
            constructor.setAccessible(true);
            return constructor.newInstance(this, context);
        } catch (ReflectiveOperationException e) {
            // On any reflection failure the error is logged and no panel is returned.
            Logger.error(e, "Cannot restore the analysis options");
            return null;
        }
    }

    /** The value of a control as kept in the state: a check, a combo's selected index, a text. */
    static Object read(Control control) {
        // Buttons keep a Boolean, combos the selected index (SWT gives -1 when none is selected),
        // and texts their string. Other controls keep null.
        if (control instanceof Button) {
            return ((Button) control).getSelection();
        }
        if (control instanceof Combo) {
            return ((Combo) control).getSelectionIndex();
        }
        return control instanceof Text ? ((Text) control).getText() : null;
    }

    /** Gives a control the value that {@link #read(Control)} kept. */
    static void write(Control control, Object value) {
        // Only Boolean.TRUE checks a button, so a missing value unchecks it. Combos accept any
        // Number, not only Integer. A null text value leaves the text unchanged, and other
        // controls are ignored.
        if (control instanceof Button) {
            ((Button) control).setSelection(Boolean.TRUE.equals(value));
        } else if (control instanceof Combo && value instanceof Number) {
            ((Combo) control).select(((Number) value).intValue());
        } else if (control instanceof Text && value != null) {
            ((Text) control).setText(value.toString());
        }
    }
}
