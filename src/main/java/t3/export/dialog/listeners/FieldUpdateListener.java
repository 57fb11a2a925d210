package t3.export.dialog.listeners;

import app.utils.document.DocumentField;

/**
 * A documents view that wants to know when a value it showed was stored on the server.
 */
public interface FieldUpdateListener {

    void onFieldUpdated(DocumentField field);
}
