/*
 * Enumerates how credentials of a shared connection are carried over. Each constant holds one
 * label for connection lists and one for task lists, and an empty label marks an option with
 * nothing to show in that context. getValues filters the constants by the team-sharing password
 * flag and by whether usernames are being chosen. apply strips credential fields from a
 * ConnectionConfig according to the chosen constant.
 */
package app.sharing;

import java.util.Arrays;

import app.resource.ConnectionContext;
import app.resource.ResourceDetails;
import t3.veltavio.connection.SqlConnection;
import app.task.TaskHandle;
import app.utils.FeatureFlags;
import app.utils.connman.ConnectionConfig;

public enum CopyMode {

    COPY_USERNAME_AND_PASSWORD("Copy all credentials", "Automatically map connection"),
    COPY_USERNAME("Copy username only", ""),
    /**
     * The flag is read once, when the enum class initializes, so this label does not follow later
     * changes to the flag.
     */
    DO_NOT_COPY(FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() ? "Don't copy credentials" : "Don't copy username", "Don't map connection"),
    COPY_USERNAME_IF_APPLICABLE("Copy username where applicable", ""),
    NONE("", "");

    private final String connectionDisplayString;
    private final String taskDisplayString;

    CopyMode(String connectionDisplayString, String taskDisplayString) {
        this.connectionDisplayString = connectionDisplayString;
        this.taskDisplayString = taskDisplayString;
    }

    public String getDisplayString(ConnectionContext context) {
        // Any context other than TASK, including null, gets the connection label.
        return context == ConnectionContext.TASK ? taskDisplayString : connectionDisplayString;
    }

    public String getConnectionDisplayString() {
        return connectionDisplayString;
    }

    public String getTaskDisplayString() {
        return taskDisplayString;
    }

    public void apply(ResourceDetails node) {
        if (node instanceof ConnectionConfig) {
            ConnectionConfig label = (ConnectionConfig) node;
            // Only DO_NOT_COPY and COPY_USERNAME change the config; the other constants leave it
            // untouched.
            switch(this) {
                case DO_NOT_COPY:
                    label.clearCredentials();
                    break;
                case COPY_USERNAME:
                    label.clearPassword();
                    // After the password is cleared, the username, the database name and, for SQL
                    // connections, the default schema are reassigned their current values.
                    label.setUsername(label.getUsername());
                    label.setDatabaseName(label.getDatabaseName());
                    if (label instanceof SqlConnection) {
                        SqlConnection sql = (SqlConnection) label;
                        sql.setDefaultSchema(sql.getDefaultSchema());
                    }
                    break;
                default:
                    break;
            }
        } else if (node instanceof TaskHandle) {
            TaskHandle jobProxy = (TaskHandle) node;
            //No options for tasks
        }
    }

    /**
     * Results keep declaration order. With the flag on, only COPY_USERNAME_IF_APPLICABLE depends
     * on isForUsernames. With it off, COPY_USERNAME_AND_PASSWORD is always dropped and
     * isForUsernames picks between the two username options: true gives DO_NOT_COPY,
     * COPY_USERNAME_IF_APPLICABLE, NONE, and false gives COPY_USERNAME, DO_NOT_COPY, NONE.
     */
    public static CopyMode[] getValues(boolean isForUsernames) {
        if (FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled()) {
            return Arrays.stream(CopyMode.values()).filter(m -> m != CopyMode.COPY_USERNAME_IF_APPLICABLE || isForUsernames).toArray(CopyMode[]::new);
        } else {
            return Arrays.stream(CopyMode.values()).filter(m -> m != CopyMode.COPY_USERNAME_AND_PASSWORD &&
                    ((m != CopyMode.COPY_USERNAME_IF_APPLICABLE || isForUsernames)) && ((m != CopyMode.COPY_USERNAME || !isForUsernames))).toArray(CopyMode[]::new);

        }
    }
}
