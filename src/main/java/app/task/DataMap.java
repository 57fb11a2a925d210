package app.task;

import t3.utils.state.AbstractQueryBuilder;

/**
 * The saved state of a MongoDB to SQL migration task's tab: the task's map and its connections.
 */
public class DataMap extends AbstractQueryBuilder {

    @Override
    public String getType() {
        // The type name this state is saved under.
        return "MigrationToSqlTask";
    }
}
