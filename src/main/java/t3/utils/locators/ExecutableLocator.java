package t3.utils.locators;

import com.google.common.base.Strings;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.tool.ToolUnavailableException;
import app.utils.KeyValueStore;
import app.utils.OperatingSystem;
import app.utils.connman.Connection3;
import t3.utils.executable.SourceType;
import t3.utils.executable.ToolException;
import t3.utils.swt.UiThread;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.preferences.PreferencesDialog;
import t3.utils.gui.dialogs.preferences.model.PreferencePageId;

/**
 * Provides a resolver for an executable tool, prompting the user to configure the settings if
 * the executable cannot be located.
 */
public abstract class ExecutableLocator {

  /**
   * Attempts to locate an executable of the given type.
   * 
   * @param connection the connection for which the executable will be executed
   * @return a resolved executable, if found
   * @throws ToolException if resolving the executable fails
   */
  public abstract KeyValueStore resolve(Connection3 connection) throws ToolException;

  /**
   * Returns the expected tool name.
   * 
   * @return the expected tool name
   */
  protected abstract String toolName();

  /**
   * Creates a supplier for the underlying executable that can prompt user to settings, if required.
   * 
   * @param aShell the parent shell
   * @param connection the connection to the server on which the executable is to be run
   * @return a supplier for the executable (can return null if no executable could be resolved)
   */
  public Supplier createSupplier(Shell aShell, Connection3 connection) {
    // Each call of the returned supplier runs resolution again, so a settings change made between
    // calls takes effect. An empty message after the try block means no problem has been reported
    // yet.
    return () -> {
      KeyValueStore result = null;
      String dialogTitle = toolName();
      String message = "";
      try {
        result = resolve(connection);
      } catch (ToolException gave) {
        // While the shell is disposed, no text is built here and the message stays empty. The null
        // check after the try block then supplies the generic text.
        if (!UiThread.isDisposed(aShell)) {
          SourceType source = gave.getSource();
          switch (source) {
            // BUNDLED and ON_PATH sources get the same "path not set" text as a custom source with
            // no location.
            case BUNDLED:
            case ON_PATH:
              message = String.format(
                  "A little configuration is required before we get going.\n\nThis option " + //
                      "requires access to a '%s' executable in order to operate. It is called " + //
                      "'%s' on Mac and Linux systems or '%s.exe' on Windows systems.\n\n" + //
                      "The current settings state to use the '%s' executable at a specified " + //
                      "file path, but the file path is currently not set.",
                  toolName(), toolName(), toolName(), toolName());
              break;
            default:
              // A null or empty location means the path was never set. Any other location is
              // reported as invalid.
              if (Strings.isNullOrEmpty(gave.getLocation())) {
                message = String.format(
                    "A little configuration is required before we get going.\n\nThis option " + //
                        "requires access to a '%s' executable in order to operate. It is called " + //
                        "'%s' on Mac and Linux systems or '%s.exe' on Windows systems.\n\nThe " + //
                        "current settings state to use the '%s' executable at a specified file " + //
                        "path, but the file path is currently not set.",
                    toolName(), toolName(), toolName(), toolName());
              } else {
                message = String.format(
                    "A little configuration is required before we get going.\n\nThis option " + //
                        "requires access to a '%s' executable in order to operate. It is called " + //
                        "'%s' on Mac and Linux systems or '%s.exe' on Windows systems.\n\nThe " + //
                        "current settings state to use the '%s' executable at a specified file " + //
                        "path, but it is currently set to an invalid location.",
                    toolName(), toolName(), toolName(), toolName());
              }
              break;
          }
        }
      } catch (ToolUnavailableException gave) {
        Logger.debug(gave);
        message = String.format(
            "A little configuration is required before we get going.\n\nThis option requires " + //
                "access to a '%s' executable in order to operate. It is called '%s' on Mac and " + //
                "Linux systems or '%s.exe' on Windows systems.\n\nA valid executable could not " + //
                "be located.",
            toolName(), toolName(), toolName());
        // The Ubuntu version notes are added only when a ToolUnavailableException is caught. They are not
        // added for tool or generic errors.
        if (OperatingSystem.isUbuntu22_04()) {
          message += "\n\nNote that on Ubuntu 22.04, MongoDB Tools below version 4.2 are not supported.";
        } else if (OperatingSystem.isUbuntu20_04()) {
          message += "\n\nNote that on Ubuntu 20.04, MongoDB Tools below version 4.0 are not supported.";
        }
      } catch (Exception gave) {
        Logger.debug(gave);
        message = String.format("A little configuration is required before we get going.\n\nThis " + //
            "option requires access to a '%s' executable in order to operate. It is called " + //
            "'%s' on Mac and Linux systems or '%s.exe' on Windows systems.\n\nThere was an " + //
            "error locating an executable:\n\n%s",
            toolName(), toolName(), toolName(), gave.getMessage());
      }
      // This covers resolve returning null without throwing. It also covers a ToolException raised
      // while the shell was disposed.
      if (message.isEmpty() && result == null) {
        message = String.format("A little configuration is required before we get going.\n\nThis " + //
            "option requires access to a '%s' executable in order to operate. It is called " + //
            "'%s' on Mac and Linux systems or '%s.exe' on Windows systems.\n\nA valid " + //
            "executable could not be located.",
            toolName(), toolName(), toolName());
      }

      // A non-empty message means the executable was not resolved. The user is told in either
      // branch.
      if (!message.isEmpty()) {
        // With global tool settings, the dialog offers to open preferences. With per-connection
        // settings, it only points to the Connection Settings dialog.
        if (connection.usesGlobalToolSettings()) {
          int choice = MessageDialogs.openDialog(aShell, dialogTitle,
              message + "\n\n" + "Please select 'Configure' below if you wish to update the " + //
                  "settings.",
              3, new String[] { "Configure", "Cancel" }, 0);
          // Index 0 is "Configure", matching the button order passed above.
          if (0 == choice) {
            PreferencesDialog.open(aShell, PreferencePageId.MONGODB_TOOLS);
          }
          // Resolution is retried even when the user chose Cancel. A failure is only logged, so
          // the supplier returns null instead of throwing.
          try {
            result = resolve(connection);
          } catch (Exception gave) {
            Logger.error(gave);
          }
        } else {
          MessageDialogs.openMessage(aShell, dialogTitle, message + "\n\nPlease update the settings in the " + //
              "'Connection Settings' dialog, which is accessible from the 'Connection Manager'");
        }
      }
      // This is null when resolution failed for a connection with per-connection settings, or when
      // the retry also failed.
      return result;
    };
  }

}
