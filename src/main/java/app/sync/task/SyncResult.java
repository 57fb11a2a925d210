/*
 * Holds the summary and change map that a task's process step returns to SyncTask.run.
 */
package app.sync.task;

import app.history.DiffSet;
import app.restore.key.KeyPairMap;

class SyncResult
{
  final DiffSet summary;
  final KeyPairMap changes;

  public SyncResult(DiffSet summary, KeyPairMap changes)
  {
    this.summary = summary;
    this.changes = changes;
  }
}
