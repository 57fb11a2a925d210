package t3.eldanex.gui.aihelp;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

/**
 * The saved state of an {@link AiHelpComposite}: question, connection, database and collections,
 * conversation and prompt data. Restoring it builds the composite again in the view that owns it.
 */
public class FieldTreeEditorHost extends AbstractQueryBuilder {

    public FieldTreeEditorHost() {
        super();
    }

    /**
     * The state as {@link #toMap()} wrote it.
     */
    public FieldTreeEditorHost(Map data) {
        super(data);
    }

    @Override
    public String getType() {
        // The type that create below builds from this state.
        return "AiHelpComposite";
    }

    @Override
    public ActionCallback create(TabContext context) {
        // Each call builds a new composite from this state in the given context.
        return new AiHelpComposite(this, context);
    }
}
