/*
 * Describes the local tasks tab as a query builder of type "LocalTasksTab" with priority 1. Its
 * view is a TaskTreeView built from this state and the tab context.
 */
package app.tasks;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class LocalTasksTab extends AbstractQueryBuilder {

  public LocalTasksTab() {
  }

  @SuppressWarnings("rawtypes")
  public LocalTasksTab(Map state) {
    super(state);
  }

  @Override
  public int priority() {
    return 1;
  }

  @Override
  public String getType() {
    return "LocalTasksTab";
  }

  /**
   * Each call creates a new view. createView returns it as the ActionCallback.
   */
  public TaskTreeView newTabView(TabContext d) {
    return new TaskTreeView(this, d);
  }

  @Override
  public ActionCallback createView(TabContext d) {
    return newTabView(d);
  }

}
