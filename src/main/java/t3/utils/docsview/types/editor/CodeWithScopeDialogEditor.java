package t3.utils.docsview.types.editor;

import org.eclipse.swt.widgets.Shell;

import app.capture.CaptureFlags;
import app.utils.document.FieldType;
import t3.utils.codec.ValueCodec;

/**
 * Edits JavaScript code with its scope, as shell text; OK stays disabled until the text reads as one.
 */
public class CodeWithScopeDialogEditor extends ObjectDialogEditor {

    /**
     * Text must parse as code with scope exactly; plain code is rejected and OK stays disabled.
     */
    public CodeWithScopeDialogEditor(Shell parentShell, ValueCodec codec, CaptureFlags collectionHistory) {
        super(parentShell, codec, collectionHistory, FieldType.CODE_WITH_SCOPE, "Edit code with scope");
    }
}
