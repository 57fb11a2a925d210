/*
 * Base of all execution results. Each result carries the shell output it was taken from.
 */
package app.utils.results;

import t3.utils.codec.command.ShellOutput;

public abstract class ExecutionResult {

  private final ShellOutput shellOutput;

  public ExecutionResult(ShellOutput shellOutput) {
    this.shellOutput = shellOutput;
  }

  public ShellOutput getShellOutput() {
    return shellOutput;
  }

  @Override
  public String toString() {
    return "ExecutionResult{" +
            ", shellOutput=" + shellOutput +
            '}';
  }
}
