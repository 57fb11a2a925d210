/*
 * Collects the settings a sync run needs through chained setters, each returning this builder, and
 * turns them into a SyncContext in build(). Fields never set stay null, or false for batched.
 */
package app.sync;

import java.util.ArrayList;

import app.comparison.ComparisonConfig;
import app.capture.ActionType;
import app.capture.CaptureId;
import app.utils.connman.Connection2;

public class ContextBuilder
{
  private Connection2 connection;
  private CaptureId filter;
  private ComparisonConfig namespace;
  private ActionType actionType;
  private boolean batched;

  public ContextBuilder setConnection(Connection2 connection)
  {
    this.connection = connection;
    return this;
  }

  public ContextBuilder setFilter(CaptureId filter)
  {
    this.filter = filter;
    return this;
  }

  public ContextBuilder setNamespace(ComparisonConfig namespace)
  {
    this.namespace = namespace;
    return this;
  }

  public ContextBuilder setActionType(ActionType actionType)
  {
    this.actionType = actionType;
    return this;
  }

  public ContextBuilder setBatched(boolean batched)
  {
    this.batched = batched;
    return this;
  }

  /**
   * Source is passed as null and is filled later through withSource. The id list starts empty,
   * skip and limit start at 0, and batch size starts at -1 until a runner sets it.
   */
  public SyncContext build() {
    return new SyncContext(
        connection,
        filter,
        null,
        namespace,
        new ArrayList<>(),
        actionType,
        0,
        0,
        -1,
        batched
    );
  }
}
