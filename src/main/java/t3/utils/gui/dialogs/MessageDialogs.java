package t3.utils.gui.dialogs;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.function.Function;
import java.util.prefs.Preferences;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * JFace message dialogs: information, warnings, errors (with the exception's message), questions
 * and choices that return the index of the pressed button, and "do not ask again" choices whose
 * answer is remembered under a key.
 */
public final class MessageDialogs {

    /**
     * Stored in the user's Java preferences, so remembered answers outlive a restart; every key
     * shares this one node, so callers must use distinct keys.
     */
    private static final Preferences REMEMBERED = Preferences.userRoot().node("t3/utils/gui/dialogs/remembered");

    private MessageDialogs() {
    }

    /** MessageDialog kinds pass through; SWT icon constants map to the matching kind. */
    private static int kind(int kindOrIcon) {
        // Any value in the MessageDialog kind range is taken as a kind, even an SWT icon constant
        // that happens to have the same number.
        if (kindOrIcon >= MessageDialog.NONE && kindOrIcon <= MessageDialog.QUESTION_WITH_CANCEL) {
            return kindOrIcon;
        }
        if (kindOrIcon == SWT.ICON_WARNING) {
            return MessageDialog.WARNING;
        }
        // Every other value, including the other SWT icon constants, gives an information dialog.
        return MessageDialog.INFORMATION;
    }

    // ------------------------------------------------------------------ choices

    /** Opens a dialog with the given buttons; returns the pressed button's index (-1 if closed). */
    public static int open(Shell shell, String title, String message, int kind, String[] labels, int defaultIndex) {
        // With a null image, the kind alone picks the icon.
        MessageDialog dialog = new MessageDialog(shell, title, null, message, kind(kind), defaultIndex, labels);
        return dialog.open();
    }

    public static int openDialog(Shell shell, String title, String message, int kind, String[] labels,
            int defaultIndex) {
        return open(shell, title, message, kind, labels, defaultIndex);
    }

    public static int ask(Shell shell, String title, String message, int kind, String[] labels, int defaultIndex) {
        return open(shell, title, message, kind, labels, defaultIndex);
    }

    public static int askChoice(Shell shell, String title, String message, int kind, String[] labels,
            int defaultIndex) {
        return open(shell, title, message, kind, labels, defaultIndex);
    }

    public static int showChoice(Shell shell, String title, String message, int kind, String[] labels,
            int defaultIndex) {
        return open(shell, title, message, kind, labels, defaultIndex);
    }

    public static int showSingleChoice(Shell shell, String title, String message, int kind, String[] labels,
            int defaultIndex) {
        return open(shell, title, message, kind, labels, defaultIndex);
    }

    /**
     * A choice with a "do not ask again" toggle. An answer given with the toggle on is kept under
     * the key and returned later without asking; the cancel answer is never kept.
     */
    public static int open(Shell shell, String title, String message, int kind, String key, String[] labels,
            int defaultIndex, int cancelIndex) {
        // -1 means nothing is kept. A kept index outside the current labels is ignored and the
        // question is asked again, for example after the button list shrank.
        int kept = REMEMBERED.getInt(key, -1);
        if (kept >= 0 && kept < labels.length) {
            return kept;
        }
        // The toggle always starts unticked; the answer is stored by this class, not through a
        // JFace preference store.
        MessageDialogWithToggle dialog = new MessageDialogWithToggle(shell, title, null, message, kind(kind),
                labels, defaultIndex, "Do not ask again", false) {
            @Override
            protected void buttonPressed(int buttonId) {
                // JFace's button ids (256 on for labels of its own) are not the labels' indexes.
                for (int i = 0; i < labels.length; i++) {
                    // MessageDialog's getButton takes an index. The id in the button's data tells
                    // which index was pressed, so the return code becomes a label index.
                    if (Integer.valueOf(buttonId).equals(getButton(i).getData())) {
                        setReturnCode(i);
                    }
                }
                // The return code must be set before close(), since open() returns it.
                close();
            }
        };
        int answer = dialog.open();
        // answer >= 0 leaves out a dialog closed by its window frame. Cancel is never stored, so
        // Cancel with the toggle on still asks next time.
        if (dialog.getToggleState() && answer >= 0 && answer != cancelIndex) {
            REMEMBERED.putInt(key, answer);
            Logger.debug("Remembered answer {} for {}", answer, key);
        }
        return answer;
    }

    /** Forgets every remembered answer, so that each question is asked again. */
    public static void forgetAnswers() {
        try {
            // Removes only the keys of this node.
            REMEMBERED.clear();
        } catch (java.util.prefs.BackingStoreException e) {
            Logger.warn(e, "Could not reset the remembered answers");
        }
    }

    public static int openWithToggle(Shell shell, String title, String message, int kind, String key,
            String[] labels, int defaultIndex, int cancelIndex) {
        return open(shell, title, message, kind, key, labels, defaultIndex, cancelIndex);
    }

    public static int askChoiceRemembered(Shell shell, String title, String message, int kind, String key,
            String[] labels, int defaultIndex, int cancelIndex) {
        return open(shell, title, message, kind, key, labels, defaultIndex, cancelIndex);
    }

    public static int ask(Shell shell, String title, String message, int kind, String key, String[] labels,
            int defaultIndex, int cancelIndex) {
        return open(shell, title, message, kind, key, labels, defaultIndex, cancelIndex);
    }

    public static int askConfirmation(Shell shell, String title, String message, int kind, String key,
            String[] labels, int defaultIndex, int cancelIndex) {
        return open(shell, title, message, kind, key, labels, defaultIndex, cancelIndex);
    }

    /** The index of the button pressed (or remembered). */
    public static int askWithRemember(Shell shell, String title, String message, int kind, String key,
            String[] labels, int defaultIndex, int cancelIndex) {
        return open(shell, title, message, kind, key, labels, defaultIndex, cancelIndex);
    }

    public static void showSuppressible(Shell shell, String title, String message, int kind, String key,
            String[] labels, int defaultIndex, int cancelIndex) {
        open(shell, title, message, kind, key, labels, defaultIndex, cancelIndex);
    }

    /** A dialog whose message area the caller builds; returns the pressed button's index. */
    public static int openCustom(Shell shell, String title, Function<Composite, Control> content, int kind,
            String[] labels, int defaultIndex) {
        // With a null message no message label is made, so the caller's control is the content
        // beside the icon.
        MessageDialog dialog = new MessageDialog(shell, title, null, null, kind(kind), defaultIndex, labels) {
            @Override
            protected Control createCustomArea(Composite parent) {
                // Called while the dialog area is built; the parent is the dialog's own composite.
                return content.apply(parent);
            }
        };
        return dialog.open();
    }

    public static int openDialog(Shell shell, String title, Function<Composite, Control> content, int kind,
            String[] labels, int defaultIndex) {
        return openCustom(shell, title, content, kind, labels, defaultIndex);
    }

    // ------------------------------------------------------------------ questions

    public static boolean confirm(Shell shell, String title, String message) {
        return MessageDialog.openConfirm(shell, title, message);
    }

    /** OK/Cancel with the OK button labelled as given; true for OK. */
    public static boolean confirm(Shell shell, String title, String message, String okLabel) {
        // Cancel is index 1 and closing the window gives -1, so only the first button yields true.
        return open(shell, title, message, MessageDialog.CONFIRM,
                new String[] {okLabel, IDialogConstants.CANCEL_LABEL}, 0) == 0;
    }

    public static boolean confirmAction(Shell shell, String title, String message) {
        return confirm(shell, title, message);
    }

    public static boolean confirmAction(Shell shell, String title, String message, String okLabel) {
        return confirm(shell, title, message, okLabel);
    }

    public static boolean openConfirm(Shell shell, String title, String message, String okLabel) {
        return confirm(shell, title, message, okLabel);
    }

    public static boolean confirmWithButton(Shell shell, String title, String message, String okLabel) {
        return confirm(shell, title, message, okLabel);
    }

    /** OK/Cancel; the dialog id names the confirmation and is no button label. */
    public static boolean confirmWithId(Shell shell, String title, String message, String dialogId) {
        return confirm(shell, title, message);
    }

    public static boolean askConfirm(Shell shell, String title, String message, String okLabel) {
        return confirm(shell, title, message, okLabel);
    }

    public static boolean openConfirm(Shell shell, String title, String message) {
        return confirm(shell, title, message);
    }

    public static boolean openQuestion(Shell shell, String title, String message) {
        return MessageDialog.openQuestion(shell, title, message);
    }

    /** A question with the given buttons; returns the pressed button's index. */
    public static int openQuestion(Shell shell, String title, String message, int kind, String[] labels,
            int defaultIndex) {
        return open(shell, title, message, kind, labels, defaultIndex);
    }

    public static boolean askYesNo(Shell shell, String title, String message) {
        return openQuestion(shell, title, message);
    }

    /** Yes, No or Cancel: TRUE, FALSE or null. */
    public static Boolean askYesNoCancel(Shell shell, String title, String message) {
        int answer = open(shell, title, message, MessageDialog.QUESTION_WITH_CANCEL,
                new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL}, 0);
        // Closing the window gives -1 and so null, as Cancel does; callers must check for null
        // before unboxing.
        return answer == 0 ? Boolean.TRUE : answer == 1 ? Boolean.FALSE : null;
    }

    // ------------------------------------------------------------------ messages

    public static void showMessage(Shell shell, String title, String message) {
        MessageDialog.openInformation(shell, title, message);
    }

    /** An information, or with {@code warning} a warning, message. */
    public static void showMessage(Shell shell, String title, String message, boolean warning) {
        if (warning) {
            showWarning(shell, title, message);
        } else {
            showMessage(shell, title, message);
        }
    }

    public static void showInfo(Shell shell, String title, String message) {
        showMessage(shell, title, message);
    }

    public static void showInformation(Shell shell, String title, String message) {
        showMessage(shell, title, message);
    }

    public static void openInformation(Shell shell, String title, String message) {
        showMessage(shell, title, message);
    }

    public static void openMessage(Shell shell, String title, String message) {
        showMessage(shell, title, message);
    }

    public static void info(Shell shell, String title, String message) {
        showMessage(shell, title, message);
    }

    public static void show(Shell shell, String title, String message) {
        showMessage(shell, title, message);
    }

    public static void showWarning(Shell shell, String title, String message) {
        MessageDialog.openWarning(shell, title, message);
    }

    public static void warning(Shell shell, String title, String message) {
        showWarning(shell, title, message);
    }

    // ------------------------------------------------------------------ errors

    public static void showError(Shell shell, String title, String message) {
        MessageDialog.openError(shell, title, message);
    }

    /** An error message; with {@code log} it is also written to the log. */
    public static void showError(Shell shell, String title, String message, boolean log) {
        if (log) {
            org.pmw.tinylog.Logger.error("{}: {}", title, message);
        }
        showError(shell, title, message);
    }

    public static void error(Shell shell, String title, String message) {
        showError(shell, title, message);
    }

    /** The error's message (or its type when it has none); the stack goes to the log. */
    public static void showError(Shell shell, String title, Throwable error) {
        // The title is the log message; the dialog shows the described error, never the stack.
        Logger.error(error, title);
        showError(shell, title, describe(error));
    }

    public static void showError(Shell shell, String title, String message, Throwable error) {
        Logger.error(error, message);
        // With a null error only the message is shown; otherwise the description follows after a
        // blank line.
        showError(shell, title, error == null ? message : message + "\n\n" + describe(error));
    }

    public static void showErrorMessage(Shell shell, String title, String message, Throwable error) {
        showError(shell, title, message, error);
    }

    public static void showException(Shell shell, String title, Object error) {
        if (error instanceof Throwable) {
            showError(shell, title, (Throwable) error);
        } else {
            // A non-Throwable is shown as String.valueOf, so a null error shows "null".
            showError(shell, title, String.valueOf(error));
        }
    }

    public static void showException(Shell shell, String title, String message, Object error) {
        if (error instanceof Throwable) {
            showError(shell, title, message, (Throwable) error);
        } else {
            // A non-Throwable is appended by its string form after a blank line; null adds
            // nothing.
            showError(shell, title, error == null ? message : message + "\n\n" + error);
        }
    }

    /** An error whose details (the stack trace) can be expanded below the message. */
    public static void showErrorWithDetails(Shell shell, String title, String message, Throwable error) {
        Logger.error(error, message);
        StringWriter trace = new StringWriter();
        // error must not be null: printStackTrace is called on it.
        error.printStackTrace(new PrintWriter(trace));
        // The dialog holds the message and the error's description; the trace is not part of it.
        open(shell, title, message + "\n\n" + describe(error), MessageDialog.ERROR,
                new String[] {IDialogConstants.OK_LABEL}, 0);
        // Logged only after the dialog is closed, since open blocks until then.
        Logger.debug(trace.toString());
    }

    /** An error with the cause's details below the message. */
    public static void showErrorDetails(Shell shell, String title, String message, Throwable error) {
        showErrorWithDetails(shell, title, message, error);
    }

    /** An error shown with the given MessageDialog kind or SWT icon. */
    public static void showErrorDetails(Shell shell, String title, String message, int kind) {
        open(shell, title, message, kind, new String[] {IDialogConstants.OK_LABEL}, 0);
    }

    private static String describe(Throwable error) {
        if (error == null) {
            return "";
        }
        Throwable root = error;
        // Steps down the causes only while the current error has no message, and stops at a
        // self-cause. A wrapper with no message around an exception saying "disk full" shows "disk
        // full". A wrapper with its own message shows that message.
        while (root.getCause() != null && root.getCause() != root && root.getMessage() == null) {
            root = root.getCause();
        }
        // When no message is found, the simple type name is shown, e.g. "NullPointerException".
        return root.getMessage() != null ? root.getMessage() : root.getClass().getSimpleName();
    }
}
