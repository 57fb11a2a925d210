package t3.utils.docsview.types.editor;

import org.eclipse.swt.widgets.Shell;

import app.capture.CaptureFlags;
import app.utils.document.FieldType;
import t3.utils.codec.ValueCodec;

/**
 * Edits binary data, written BinData(subtype, "base64") or UUID("..."); OK stays disabled until the text reads as one.
 */
public class BinaryDialogEditor extends ObjectDialogEditor {

    /**
     * Text must parse as binary exactly; a value of any other type leaves OK disabled.
     */
    public BinaryDialogEditor(Shell parentShell, ValueCodec codec, CaptureFlags collectionHistory) {
        super(parentShell, codec, collectionHistory, FieldType.BINARY, "Edit binary data");
    }
}
