package t3.utils.docsview.types.editor;

import org.eclipse.swt.widgets.Shell;

import app.capture.CaptureFlags;
import app.utils.document.FieldType;
import t3.utils.codec.ValueCodec;

/**
 * Edits JavaScript code, written Code("..."); OK stays disabled until the text reads as one.
 */
public class CodeDialogEditor extends ObjectDialogEditor {

    /**
     * Text must parse as code exactly; code with scope is a separate type and is rejected here.
     */
    public CodeDialogEditor(Shell parentShell, ValueCodec codec, CaptureFlags collectionHistory) {
        super(parentShell, codec, collectionHistory, FieldType.CODE, "Edit code");
    }
}
