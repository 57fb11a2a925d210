/*
 * Carries shell output to be shown as plain text, with no parsed structure.
 */
package app.utils.results;

import t3.utils.codec.command.ShellOutput;

public class RawTextResult extends ExecutionResult {

  public RawTextResult(final ShellOutput output) {
    super(output);
  }

  @Override
  public String toString() {
    return "RawTextResult{} " + super.toString();
  }
}
