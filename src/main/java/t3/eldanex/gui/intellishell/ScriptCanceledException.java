package t3.eldanex.gui.intellishell;

/**
 * Thrown when the user cancels a shell run.
 */
public class ScriptCanceledException extends Exception {

  /**
   * Used without a message, or with a message shown to the user, as ShellRunner does.
   */
  public ScriptCanceledException() {}

  public ScriptCanceledException(String message) {
    super(message);
  }
}
