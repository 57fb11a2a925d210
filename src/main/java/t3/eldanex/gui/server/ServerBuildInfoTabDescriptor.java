/*
 * Saved state for a server build info tab, typed "ServerBuildInfoTab" at version 1. openTab and
 * createTab both build a new ServerBuildInfoView from this state and the given tab context.
 */
package t3.eldanex.gui.server;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class ServerBuildInfoTabDescriptor extends AbstractQueryBuilder {

  public ServerBuildInfoTabDescriptor() {
  }

  public ServerBuildInfoTabDescriptor(Map state) {
    super(state);
  }

  @Override
  public int getVersion() {
    return 1;
  }

  @Override
  public String getType() {
    return "ServerBuildInfoTab";
  }

  public ServerBuildInfoView createTab(TabContext context) {
    return new ServerBuildInfoView(this, context);
  }

  @Override
  public ActionCallback openTab(TabContext context) {
    return createTab(context);
  }
}
