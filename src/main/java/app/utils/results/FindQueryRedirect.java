/*
 * Turns a find shell command into a FindQuery built from the parsed command info and bound to the
 * given connection. It also tries to parse the raw command text into a second, fallback query on
 * the same connection. That fallback is null when parsing fails.
 */
package app.utils.results;

import app.utils.connman.Connection2;
import t3.utils.mongoquery.FindQuery;
import t3.utils.codec.command.FindCommandInfo;
import t3.utils.codec.command.ShellCommand;
import t3.utils.codec.command.ShellOutput;
import t3.utils.collectionview.FindQueryBuilder;

public class FindQueryRedirect extends ExecutionResult {

  private final ShellCommand shellCommand;
  private final FindQuery findQuery;
  private FindQuery fallbackQuery;

  public FindQueryRedirect(
          final ShellCommand shellCommand,
          final ShellOutput shellOutput,
          final Connection2 connection,
          final FindCommandInfo queryCommand
  ) {
    super(shellOutput);
    this.shellCommand = shellCommand;
    findQuery = buildFindQuery(queryCommand);
    findQuery.setConnection(connection);
    // Any exception from parsing or from setConnection leaves fallbackQuery null, so
    // getFallbackQuery can return null.
    try {
      this.fallbackQuery = FindQueryBuilder.parseShellQuery(shellCommand.getCommandText());
      this.fallbackQuery.setConnection(connection);
    } catch (Exception e) {
      this.fallbackQuery = null;
    }
  }

  public ShellCommand getShellCommand() {
    return shellCommand;
  }

  public FindQuery getFindQuery() {
    return findQuery;
  }

  public FindQuery getFallbackQuery() {
    return fallbackQuery;
  }

  private static FindQuery buildFindQuery(final FindCommandInfo info) {
    final FindQuery query = FindQuery.createFind(info.getDatabaseName(), info.getCollectionName());

    query.setFilterAndProjection(info.getFilter(), info.getProjection());
    // A null or empty sort leaves the query's own default sort in place.
    if (info.getSort() != null && !info.getSort().isEmpty()) {
      query.setSort(info.getSort());
    }
    query.withSkip(info.getSkip());
    query.withLimit(info.getLimit());
    // Optional settings
    info.getHint().ifPresent(query::setHint);
    info.getComment().ifPresent(query::setComment);
    info.getMaxTime().ifPresent(query::setMaxTime);
    info.getBatchSize().ifPresent(query::setBatchSize);
    info.getCollation().ifPresent(query::setCollation);
    info.getMin().ifPresent(query::setMin);
    info.getMax().ifPresent(query::setMax);
    info.getReturnKey().ifPresent(query::setReturnKey);
    info.getShowRecordId().ifPresent(query::setShowRecordId);
    info.getNoCursorTimeout().ifPresent(query::setNoCursorTimeout);

    return query;
  }

  @Override
  public String toString() {
    return "FindQueryRedirect{" +
            "shellCommand=" + shellCommand +
            ", findQuery=" + findQuery +
            "} " + super.toString();
  }
}
