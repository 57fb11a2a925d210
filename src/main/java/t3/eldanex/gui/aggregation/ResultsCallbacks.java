/*
 * Callbacks through which a results display is told what to show for a stage: the stage, a pending
 * execution with its run callback, or a finished cursor with duration and queries, plus a
 * collapsed flag.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import java.time.Duration;

import app.utils.connman.Connection2;
import t3.utils.mongoquery.AggregateQuery;

public interface ResultsCallbacks {
  void showStage(Connection2 connection, PipelineStage stage);

  void showExecution(Connection2 connection, PipelineStage stage, Runnable onExecuteRequested);

  void showResults(Connection2 connection, MongoCursor resultsCursor, Duration searchDuration, AggregateQuery query, AggregateQuery preExpandQuery, PipelineStage stage);

  void setCollapsed(PipelineStage stage, boolean collapsed);
}
