/*
 * Answers JAAS Kerberos login callbacks from a username and password held in static fields shared
 * by every instance, and falls back to SWT dialogs run on the UI thread. setUsername and
 * setPassword must run before handle if their values are to be used without a prompt, and
 * clearPassword wipes the cached password. handle fills name and password callbacks from these
 * fields, prompts for a missing password and caches the answer, and shows messages and
 * confirmations as dialogs.
 */
package t3.utils.connman.jaas;

import com.google.common.base.Strings;

import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.connman.AuthMechanism;
import app.utils.gui.auth.PasswordDialog;

public class KerberosCallbackHandler implements CallbackHandler {

    /**
     * Serializes password callbacks so concurrent logins share one prompt: a thread waiting here
     * finds the password that the first prompt cached.
     */
    private static final Object lock = new Object();
    private static String username = null;
    /**
     * Private copy of a caller's array. Each replacement or clear overwrites the old contents with
     * '0' before dropping them.
     */
    private static char[] password = null;

    public static void setPassword(char[] pwd) {
        Logger.debug("On thread ID {0} setting password", threadLabel());
        if(password != null) {
            Arrays.fill(password, '0');
        }
        if(pwd == null) {
            password = null;
            return;
        }
        // Copied so the caller can wipe its own array without affecting the cached one.
        password = Arrays.copyOf(pwd, pwd.length);
    }

    public static void setUsername(String usernm) {
        Logger.debug("On thread ID {0} username={1}", threadLabel(), usernm);
        username = usernm;
    }

    protected static String getUsername() {
        Logger.debug("Username: {0}", username);
        return username;
    }

    /**
     * Returns the shared array itself, so a later setPassword or clearPassword also overwrites
     * what the caller holds.
     */
    protected static char[] getPassword() {
        Logger.debug("Password char array: {0}", password == null ? "not set" : "set");
        return password;
    }

    public static void clearPassword() {
        Logger.debug("On Thread ID {0} : Deleting passwords from memory", threadLabel());
        if(password != null) {
            Arrays.fill(password, '0');
        }
        password = null;
    }

    /**
     * Formats the current thread as "<id> (<name>)", e.g. "1 (main)".
     */
    private static String threadLabel() {
        return String.format("%d (%s)", Thread.currentThread().getId(), Thread.currentThread().getName());
    }

    @Override
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        Logger.debug("On thread ID {0} with callbacks {1}", threadLabel(), Arrays.asList(callbacks).stream().map(c -> c.getClass().toString()).collect(Collectors.toList()));
        // Callbacks are answered in array order. An exception from any one stops the loop and
        // leaves the later ones unanswered.
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof TextOutputCallback) {
                TextOutputCallback toc =
                        (TextOutputCallback)callbacks[i];
                String tmpMsg;
                // Only the three standard message types get a prefix; any other type throws.
                switch (toc.getMessageType()) {
                    case TextOutputCallback.INFORMATION:
                        tmpMsg = "";
                        break;
                    case TextOutputCallback.WARNING:
                        tmpMsg = "Warning: ";
                        break;
                    case TextOutputCallback.ERROR:
                        tmpMsg = "Error: ";
                        break;
                    default:
                        throw new UnsupportedCallbackException(callbacks[i], "Unrecognized message type");
                }
                // append the message:
                String message = toc.getMessage();
                if (message != null) {
                    tmpMsg += message;
                }
                // An effectively final copy, because the lambda cannot capture tmpMsg, which is
                // reassigned above.
                String finalTmpMsg = tmpMsg;
                Display.getDefault().syncExec(() -> MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Kerberos Authentication", finalTmpMsg));
                // Every message type is logged at error level, INFORMATION included, after the
                // blocking dialog has been dismissed.
                Logger.error(tmpMsg);
            } else if (callbacks[i] instanceof NameCallback) {
                NameCallback nc = (NameCallback)callbacks[i];
                // An unset username is sent as an empty name.
                String name = Strings.nullToEmpty(KerberosCallbackHandler.getUsername());
                nc.setName(name);
                Logger.debug("On Thread ID {0} handled the username request and set to {1}", threadLabel(), name);
            } else if (callbacks[i] instanceof PasswordCallback) {
                PasswordCallback pc = (PasswordCallback)callbacks[i];
                synchronized(lock) {
                    char[] passwd = KerberosCallbackHandler.getPassword();
                    // An empty array counts as unset, so a zero-length password leads to a prompt
                    // instead of being sent.
                    if(passwd != null && passwd.length > 0) {
                        // PasswordCallback stores its own clone, so zeroing the cache later does
                        // not change what it holds.
                        pc.setPassword(passwd);
                        Logger.debug("On Thread ID {0} handled the password request, returned cached password.", threadLabel());
                    } else {
                        // ask the user for the password if it wasn't set
                        final String theusername = KerberosCallbackHandler.getUsername();
                        // The lock stays held while the dialog is open, so other threads that need
                        // a password wait for this prompt.
                        Display.getDefault().syncExec(() -> {
                            PasswordDialog pwdDlg = null;
                            final String uName = theusername;
                            try {
                                pwdDlg = new PasswordDialog(Display.getDefault().getActiveShell(), "Kerberos (GSSAPI) Authentication: Password",
                                        String.format("Please provide the authentication details to connect to your MongoDB server.%n%s will obtain the Kerberos Service Ticket from your local KDC.", AppInfo.getAppName()), uName, AuthMechanism.KERBEROS);
                                // Only OK stores a password. On cancel or an exception the
                                // callback gets none and the cache stays empty, so the next
                                // request prompts again.
                                if(Window.OK == pwdDlg.open()) {
                                    KerberosCallbackHandler.setPassword(pwdDlg.getPassword());
                                    pc.setPassword(pwdDlg.getPassword());
                                }
                            } catch (Exception e) {
                                Logger.error(e, "Failed to prompt for credentials");
                            } finally {
                                if(null != pwdDlg) {
                                    // Wipes the dialog's own copy whether the user confirmed,
                                    // cancelled or the dialog failed.
                                    pwdDlg.clearPassword();
                                }
                            }
                        });
                        Logger.debug("On Thread ID {0} handled the password request by asking the user for the password", threadLabel());

                    }
                }
            }  else if (callbacks[i] instanceof ConfirmationCallback) {
                ConfirmationCallback confirmation = (ConfirmationCallback) callbacks[i];
                // ask the user for confirmation
                try {
                    // Failures while showing the dialog are logged, not rethrown, so the login
                    // goes on with whatever selection the callback holds.
                    Display.getDefault().syncExec(() -> {
                        ConfirmationDialog confirmationDialog = new ConfirmationDialog(KerberosCallbackHandler.this, Display.getDefault().getActiveShell(),
                                "Confirm", null
                                , confirmation.getPrompt(), MessageDialog.CONFIRM, confirmation.getOptions(), confirmation.getDefaultOption(), confirmation);
                        confirmationDialog.open();
                    });
                } catch(Exception e) {
                    Logger.error(e, "Error asking user confirmation through UI MessageDialog on Thread ID {0}", threadLabel());
                }
            } else {
                throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
            }
        }
    }
}
