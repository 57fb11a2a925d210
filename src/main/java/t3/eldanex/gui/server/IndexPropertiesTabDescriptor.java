/*
 * Saved state of an index properties tab, typed "IndexPropertiesTab" at version 1. openTab
 * rebuilds the tab through its restore constructor, which reads database, collectionOrView and
 * indexName from this state.
 */
package t3.eldanex.gui.server;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class IndexPropertiesTabDescriptor extends AbstractQueryBuilder {

  public IndexPropertiesTabDescriptor() {
  }

  public IndexPropertiesTabDescriptor(Map state) {
    super(state);
  }

  @Override
  public int getVersion() {
    return 1;
  }

  @Override
  public String getType() {
    return "IndexPropertiesTab";
  }

  public IndexPropertiesTab createTab(TabContext context) {
    return new IndexPropertiesTab(this, context);
  }

  @Override
  public ActionCallback openTab(TabContext context) {
    return createTab(context);
  }
}
