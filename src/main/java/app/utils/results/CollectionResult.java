/*
 * Holds a list of documents parsed from shell output, together with the connection it came from.
 */
package app.utils.results;

import java.util.List;

import app.utils.connman.Connection2;
import t3.utils.codec.command.ShellOutput;

public final class CollectionResult extends ExecutionResult {

  private final List documents;
  private final Connection2 connection;

  public CollectionResult(Connection2 connection, List documents, ShellOutput shellOutput) {
    super(shellOutput);
    this.documents = documents;
    this.connection = connection;
  }

  public List getDocuments() {
    return documents;
  }

  public Connection2 getConnection() {
    return connection;
  }

  @Override
  public String toString() {
    return "CollectionResult{" +
            "documents=" + documents +
            "} " + super.toString();
  }
}
