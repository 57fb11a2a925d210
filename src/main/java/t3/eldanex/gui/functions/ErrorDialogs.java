/*
 * Static helpers for the function view's dialogs: renaming, confirming an overwrite or a removal,
 * and reporting errors. Every error variant funnels into showFunctionError, which fixes the dialog
 * title. Confirmation dialogs put the affirmative button at index 0 and count only that index as a
 * yes.
 */
package t3.eldanex.gui.functions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.NameValidator;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.TextUtils;
import t3.utils.jsoneditor.InvalidJsonException;

public class ErrorDialogs {

    /**
     * Returns the new name, or null when the dialog is not confirmed or the name is left as it
     * was, so callers need only a null check. NameValidator checks the text as the user types.
     */
    public static String openRenameDialog(Shell shell, String name) {
        InputDialog inputDialog = new InputDialog(shell, "Rename function",
            "Rename " + name + " to...", name, 
            new NameValidator() );
        inputDialog.setBlockOnOpen(true);
        int rc = inputDialog.open();
        // Any return code other than OK counts as a cancel and yields null.
        if (rc != Window.OK)
            return null;
        String newName = inputDialog.getValue();
        if (name.equals( newName ))
            return null;
        return newName;
    }
           
    /**
     * The prompt is built lazily. The supplier runs the dialog through Display.syncExec on the UI
     * thread, so it can be called from another thread, and the one-element list carries the answer
     * out of the inner lambda.
     */
    public static BooleanSupplier confirmOverwrite(Shell shell, String name) {
        return () -> {
            List result = new ArrayList(1);
            Display.getDefault().syncExec(() -> {
                result.add(MessageDialogs.openDialog(
                    shell, 
                    name, 
                    String.format("A function with this name already exists in this database.%n%nDo you want to overwrite?"), 
                    MessageDialog.CONFIRM, 
                    new String[] {"Overwrite", "Cancel"}, 
                    0) == 0 );
            });
            // If the UI runnable added nothing, the answer defaults to true, which means
            // overwrite.
            return result.isEmpty() ? true : (Boolean)result.get(0);
        };
    }       
    
    public static void showErrorMessage(Shell shell, String errorText) {
        showFunctionError(shell, errorText, null);
    }
    
    /** Shows why a function body is not valid JavaScript. */
    public static void showError(Shell shell, InvalidJsonException error) {
        showFunctionError(shell, error.getMessage(), null);
    }

    public static void showThrowableError(Shell shell, Throwable throwable) {
        // Passes an empty summary, so the throwable alone describes the problem.
        showFunctionError(shell, "", throwable);
    }
        
    public static void showFunctionError(Shell shell, String summary, Throwable throwable) {
        MessageDialogs.showError(shell, "JS Function Error", summary, throwable);
    }
    
    public static boolean confirmRemove(Shell shell, String functions) {
        return MessageDialogs.openDialog(
            shell,
            "Remove function(s)",
            String.format("Are you sure you want to remove the following function(s)?%n%n%s", functions),
            MessageDialog.CONFIRM, 
            new String[] {"Remove", "Cancel"}, 0) == 0;
    }
    
    public static String joinFunctionNames(List functionNames) {
        // Puts one name per line and passes 20 to TextUtils.join. For 25 names, a line of dots and
        // "(25 total)" follow.
        StringBuilder sb = new StringBuilder(TextUtils.join("\n", functionNames, 20));
        if(functionNames.size() > 20) {
            sb.append("\n...\n").append("(").append(functionNames.size()).
                append(" total)");
        }
        return sb.toString();
    }

}
