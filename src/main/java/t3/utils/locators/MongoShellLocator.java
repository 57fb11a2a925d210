/*
 * Builds a MongoShell for a connection and wraps the lookup in a supplier that turns a failed
 * lookup into guidance for the user. The supplier calls locateShell, picks a message based on the
 * kind of failure, and, if there is a message, either lets the user open the shell preferences and
 * then tries again, or tells them to edit the connection's own settings. It returns the located
 * shell, or null when none was found and the user could not fix it.
 */
package t3.utils.locators;

import com.google.common.base.Strings;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.tool.ToolUnavailableException;
import t3.tool.MongoShell;
import app.utils.ThrowingSupplier;
import t3.utils.shell.LibraryOrigin;
import app.utils.connman.Connection3;
import t3.utils.shell.ShellException;
import t3.utils.swt.UiThread;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.preferences.PreferencesDialog;
import t3.utils.gui.dialogs.preferences.model.PreferencePageId;

/**
 * Helps to locate instances of the MongoDB Shell based on a given connection.
 */
public class MongoShellLocator {

  /**
   * Locates an instance of the {@link MongoShell} related to the given connection.
   * 
   * @param connection the connection against which the shell will run
   * @return an instance of the {@link MongoShell}
   * @throws ShellException if the shell cannot be located
   */
  public MongoShell locateShell(Connection3 connection) throws ShellException {
    return MongoShell.create(connection);
  }

  /**
   * Returns the tool category for MongoDB Shell.
   * 
   * @return the tool category for MongoDB Shell.
   */
  public PreferencePageId toolCategory() {
    // The preference page that the 'Configure' choice in the supplier opens.
    return PreferencePageId.INTELLISHELL;
  }

  /**
   * Creates a supplier for the MongoDB Shell.
   * 
   * @param aShell the parent shell for UI operations
   * @param connection the connection for which the shell is to operate
   * @return the supplier (can return null if the shell could not be located)
   */
  public ThrowingSupplier shellSupplier(Shell aShell, Connection3 connection) {
    // The lookup runs each time the supplier is invoked, not when it is created, so a settings
    // change made between calls takes effect.
    return () -> {
      MongoShell shell = null;
      String dialogTitle = "MongoDB Shell";
      String message = "";
      try {
        shell = locateShell(connection);
      } catch (ShellException gave) {
        // If the parent shell is already disposed, no message is chosen here, so the generic
        // 'could not be located' text at the null check below is used instead.
        if (!UiThread.isDisposed(aShell)) {
          String configureMessage = String.format(
              "A little configuration is required before we get going.\n\nThis option requires " + //
                  "access to a 'mongo' or 'mongosh' executable in order to operate. It is called " + //
                  "'mongo' / 'mongosh' on Mac and Linux systems or 'mongo.exe' / 'mongosh.exe' on " + //
                  "Windows systems.\n\nThe current settings state to use the 'mongo' / 'mongosh' " + //
                  "executable at a specified file path, but the file path is currently not set.");
          // The origin decides the text: ON_PATH and BUNDLED get the 'path not set' message, as
          // does any other origin with an empty detail; a non-empty detail means the configured
          // location is invalid.
          LibraryOrigin source = gave.getShell();
          switch (source) {
            case ON_PATH:
            case BUNDLED:
              message = configureMessage;
              break;
            default:
              if (Strings.isNullOrEmpty(gave.getDetail())) {
                message = configureMessage;
              } else {
                message = String.format(
                    "A little configuration is required before we get going.\n\nThis option " + //
                        "requires access to a 'mongo' or 'mongosh' executable in order to operate. " + //
                        "It is called 'mongo' / 'mongosh' on Mac and Linux systems or " + //
                        "'mongo.exe' / 'mongosh.exe' on Windows systems.\n\nThe current settings " + //
                        "state to use the 'mongo' / 'mongosh' executable at a specified file " + //
                        "path, but it is currently set to an invalid location.");
              }
              break;
          }
        }
      } catch (ToolUnavailableException gave) {
        Logger.debug(gave);
        message = String.format(
            "A little configuration is required before we get going.\n\nThis option requires " + //
                "access to a 'mongo' or 'mongosh' executable in order to operate. It is called " + //
                "'mongo' / 'mongosh' on Mac and Linux systems or 'mongo.exe' / 'mongosh.exe' on " + //
                "Windows systems.\n\nA valid executable could not be located.");
      } catch (Exception gave) {
        Logger.debug(gave);
        message = String.format("A little configuration is required before we get going.\n\nThis " + //
            "option requires access to a 'mongo' or 'mongosh' executable in order to operate. " + //
            "It is called 'mongo' / 'mongosh' on Mac and Linux systems or 'mongo.exe' / " + //
            "'mongosh.exe' on Windows systems.\n\nThere was an error locating an " + //
            "executable:\n\n%s", gave.getMessage());
      }
      // Covers two cases: locateShell returned null without throwing, or a ShellException arrived
      // while the parent shell was disposed.
      if (message.isEmpty() && shell == null) {
        message = String.format("A little configuration is required before we get going.\n\nThis " + //
            "option requires access to a 'mongo' or 'mongosh' executable in order to " + //
            "operate. It is called 'mongo' / 'mongosh' on Mac and Linux systems or " + //
            "'mongo.exe' / 'mongosh.exe' on Windows systems.\n\nA valid executable could not " + //
            "be located.");
      }
      if (!message.isEmpty()) {
        if (connection.usesGlobalShellSettings()) {
          // Index 0 of the button array is 'Configure', which is also the default button.
          int choice = MessageDialogs.openDialog(aShell, dialogTitle,
              message + "\n\n" + "Please select 'Configure' below if you wish to update the " + //
                  "settings.",
              3, new String[] { "Configure", "Cancel" }, 0);
          // Any other result skips the preferences but still retries the lookup below.
          if (0 == choice) {
            PreferencesDialog.open(aShell, toolCategory());
          }
          // This second attempt has no catch, so a ShellException or other failure here leaves the
          // supplier instead of producing null.
          shell = locateShell(connection);
        } else {
          // Connection-specific settings cannot be changed from the preferences, so the user only
          // gets a notice and the shell stays null.
          MessageDialogs.openMessage(aShell, dialogTitle,
              message + " Please update the settings in the 'Connection Settings' dialog, which " + //
                  "is accessible from the 'Connection Manager'");
        }
      }
      // Null when both the lookup and any retry failed to produce a shell.
      return shell;
    };
  }

}
