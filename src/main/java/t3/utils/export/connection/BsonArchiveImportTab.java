/*
 * Query-builder tab whose action is a BsonArchiveImportView tied to this tab and the given
 * context. The restore constructor passes a saved map to the superclass, and the type string and
 * version describe this tab to the base class.
 */
package t3.utils.export.connection;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class BsonArchiveImportTab extends AbstractQueryBuilder {

  public BsonArchiveImportTab() {
    super();
  }

  public BsonArchiveImportTab(Map restore) {
    super(restore);
  }

  @Override
  public int getVersion() {
    return 1;
  }

  @Override
  public String getType() {
    return "BsonArchiveImportTab";
  }

  @Override
  public ActionCallback createAction(TabContext context) {
    // The action is a new BsonArchiveImportView for each call.
    return createTask(context);
  }

  /**
   * Returns the concrete view type, which createAction widens to ActionCallback.
   */
  public BsonArchiveImportView createTask(TabContext context) {
    return new BsonArchiveImportView(this, context);
  }

}
