package t3.utils.docsview.types.editor;

import org.eclipse.swt.widgets.Shell;

import app.capture.CaptureFlags;
import app.utils.document.FieldType;
import t3.utils.codec.ValueCodec;

/**
 * Edits a database reference, written DBRef("collection", id); OK stays disabled until the text reads as one.
 */
public class DbRefDialogEditor extends ObjectDialogEditor {

    /**
     * Text must parse as a DBRef; the document editor also accepts this type.
     */
    public DbRefDialogEditor(Shell parentShell, ValueCodec codec, CaptureFlags collectionHistory) {
        super(parentShell, codec, collectionHistory, FieldType.DBREF, "Edit DBRef");
    }
}
