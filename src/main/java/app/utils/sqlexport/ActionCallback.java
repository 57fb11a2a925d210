/*
 * Receives the outcome of an export unit: a success message or a failure cause.
 */
package app.utils.sqlexport;

public interface ActionCallback {
	
	void onSuccess(ExportUnit exportUnit, String message);
	
	void onFailure(ExportUnit exportUnit, Throwable cause);
}
