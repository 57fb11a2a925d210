package t3.eldanex.gui.intellishell;

import java.util.Map;
import java.util.Set;

import t3.utils.shell.parse.ShellToken;
import t3.utils.shell.parse.model.CollectionCall;
import t3.utils.shell.engine.view.ConsoleSession;
import t3.utils.shell.engine.view.ConsoleView;
import t3.utils.shell.parse.model.ParseResult;

/**
 * Utility class for checking if a command entered in the IntelliShell returns a cursor.
 */
public class CursorQueryChecker {

  /**
   * Parses the command to determine if it has a valid cursor function or not.
   *
   * @param session the session to use
   * @param config  the configuration to use
   * @param command the user input
   * @return whether the query has a cursor
   */
  public static boolean hasCursorQuery(ConsoleSession session, Map config, ShellToken command) {
    // Any null input, unknown function or failed parse counts as no cursor rather than an error.
    if (session == null) {
      return false;
    }

    // Verify that the command isn't null
    if (command == null) {
      return false;
    }

    // Look up the function called by the command
    CollectionCall call = CollectionCall.forName(command.getText());
    if (call == null) {
      return false;
    }

    // Parse the command to determine if it has a cursor value that can be opened
    ParseResult result = ConsoleView.create(call, session, config);
    if (result == null) {
      return false;
    }

    Set features = result.getFeatures();
    // findOne counts as a cursor query only when the parse reports a plain function call.
    return features.contains("query-cursor") || features.contains("command-cursor")
        || (features.contains("function") && call.getName().equals("findOne"));
  }
}
