/*
 * Mutable progress report with a fixed message and source. Its optional outcome fields are set
 * through chained with-methods, each of which returns the same instance.
 */
package app.utils.connman;

public class ProgressUpdate {
    public final String message;
    final ProgressSource source;
    /**
     * Null means not yet known, as distinct from true or false; cancelable follows the same rule.
     */
    public Boolean success;
    public Throwable error;
    public Boolean cancelable;
    public boolean indeterminate;

    ProgressUpdate(ProgressSource source, String message){
        this.source = source;
        this.success = null;
        this.error = null;
        this.cancelable = null;
        this.indeterminate = false;
        this.message = message;
    }

    ProgressUpdate withSuccess(Boolean success) {
        this.success = success;
        return this;
    }

    ProgressUpdate withError(Throwable error) {
        this.error = error;
        return this;
    }
    ProgressUpdate withCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    ProgressUpdate withIndeterminate(boolean indeterminate){
        this.indeterminate = indeterminate;
        return this;
    }

    @Override
    public String toString(){
        // The error's message is appended only when an error is set; for example, "Connecting"
        // with error "timeout" gives "ProgressUpdate: Connecting timeout".
        return "ProgressUpdate: " + (error == null ? this.message : this.message + " " + error.getMessage());
    }
}
