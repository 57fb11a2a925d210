package t3.utils.editor.code;

import org.eclipse.swt.widgets.Composite;

import t3.utils.editor.CodeFormat;

/**
 * Code editor widget.
 */
public class CodeEditor extends Composite {
    public CodeEditor(Composite parent, int style, CodeFormat format, int flags) {
        super(parent, style);
    }
}
