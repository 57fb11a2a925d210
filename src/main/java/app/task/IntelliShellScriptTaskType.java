package app.task;

import t3.utils.state.AbstractQueryBuilder;

/**
 * The saved state of an IntelliShell script task's tab, holding the task's map.
 */
class IntelliShellScriptTaskType extends AbstractQueryBuilder {

    @Override
    public String getType() {
        // The type name the saved tab state is stored under.
        return "IntelliShellScriptTask";
    }
}
