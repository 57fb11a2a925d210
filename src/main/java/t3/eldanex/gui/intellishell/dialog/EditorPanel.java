package t3.eldanex.gui.intellishell.dialog;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

/**
 * Saved state of an IntelliShell script task tab: the job, its units, the task's name and id, and
 * whether there are unsaved changes. Version 1 held the job object itself, version 2 holds it as a
 * map.
 */
public class EditorPanel extends AbstractQueryBuilder {

    public EditorPanel() {
    }

    public EditorPanel(Map<String, ?> map) {
        super(map);
    }

    @Override
    public String getType() {
        return "IntelliShellScriptTab";
    }

    @Override
    public int getVersion() {
        // States saved now are version 2, with the job as a map. Version 1 held the job object
        // itself.
        return 2;
    }

    @Override
    public ActionCallback restore(TabContext context) {
        // Restoring builds a new script tab from this state in the given context.
        return new IntelliShellScriptTab(this, context);
    }
}
