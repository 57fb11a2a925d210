/*
 * Turns an aggregate shell command into an AggregateQuery built from the parsed command info, so
 * the query can be run directly on the given connection. The originating shell command and shell
 * output are kept alongside it.
 */
package app.utils.results;

import com.mongodb.AggregationOptions;

import org.bson.BsonValue;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.FieldLookup;
import app.utils.QueryException;
import app.utils.connman.Connection2;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.codec.command.AggregateCommandInfo;
import t3.utils.codec.command.ShellCommand;
import t3.utils.codec.command.ShellOutput;

public class AggregateQueryRedirect extends ExecutionResult {

  private final ShellCommand shellCommand;
  private final AggregateQuery aggregateQuery;

  public AggregateQueryRedirect(
          final ShellCommand shellCommand,
          final ShellOutput shellOutput,
          final Connection2 connection,
          final AggregateCommandInfo queryCommand
  ) throws QueryException {
    super(shellOutput);
    this.shellCommand = shellCommand;
    // The query is built before the connection is set, so setConnection acts on a query that
    // already has its options and stages.
    aggregateQuery = buildAggregateQuery(queryCommand);
    aggregateQuery.setConnection(connection);
  }

  public ShellCommand getShellCommand() {
    return shellCommand;
  }

  public AggregateQuery getAggregateQuery() {
    return aggregateQuery;
  }

  /**
   * Options and collation are read from the command document, and collation is null when absent.
   * Pipeline stages are added in their given order.
   */
  private static AggregateQuery buildAggregateQuery(final AggregateCommandInfo info) throws QueryException {
    final AggregateQuery query = AggregateQuery.create(info.getDatabaseName(), info.getCollectionName());
    final Document commandObject = info.getCommandObject();
    final AggregationOptions options = FieldLookup.getAggregationOptions(commandObject);
    final BsonValue collation = FieldLookup.getCollation(commandObject)
            .orElse(null);
    query.setOptions(options);
    query.setCollation(collation);
    for (final Document stage : info.getPipeline()) {
      // A stage with no keys is logged as an error but is still added to the query.
      if (!stage.keySet().iterator().hasNext()) {
        Logger.error("Aggregate redirect query stage is empty: " + stage);
      }
      query.addRawStage(stage);
    }
    return query;
  }

  @Override
  public String toString() {
    return "AggregateQueryRedirect{" +
            "shellCommand=" + shellCommand +
            ", aggregateQuery=" + aggregateQuery +
            "} " + super.toString();
  }
}
