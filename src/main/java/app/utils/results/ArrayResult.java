/*
 * Holds one array parsed from shell output, together with the connection it came from.
 */
package app.utils.results;

import app.utils.connman.Connection2;
import t3.utils.codec.command.ShellOutput;
import app.utils.document.ArrayField;

public final class ArrayResult extends ExecutionResult {

  private final ArrayField arrayField;
  private final Connection2 connection;

  public ArrayResult(Connection2 connection, ArrayField arrayField, ShellOutput shellOutput) {
    super(shellOutput);
    this.arrayField = arrayField;
    this.connection = connection;
  }

  public ArrayField getArrayField() {
    return arrayField;
  }

  public Connection2 getConnection() {
    return connection;
  }

  @Override
  public String toString() {
    return "ArrayResult{" +
            "arrayField=" + arrayField +
            "} " + super.toString();
  }
}
