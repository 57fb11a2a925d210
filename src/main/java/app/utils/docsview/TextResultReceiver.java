package app.utils.docsview;

/**
 * Receives the completion of a query or update that shows text results (counts, explain plans,
 * update results); its callbacks run through {@link #asyncExecOnUiThread}.
 */
public interface TextResultReceiver extends UiThreadExecutor {
}
