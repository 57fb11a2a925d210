package t3.utils.docsview.types.editor;

import org.eclipse.swt.widgets.Shell;

import app.capture.CaptureFlags;
import app.utils.document.FieldType;
import t3.utils.codec.ValueCodec;

/**
 * Edits an array as shell text ([ 1, "a", ... ]); OK stays disabled until the text reads as one.
 */
public class ArrayDialogEditor extends ObjectDialogEditor {

    /**
     * Text must parse as an array exactly; only the document editor also accepts a DBRef.
     */
    public ArrayDialogEditor(Shell parentShell, ValueCodec codec, CaptureFlags collectionHistory) {
        super(parentShell, codec, collectionHistory, FieldType.ARRAY, "Edit array");
    }
}
