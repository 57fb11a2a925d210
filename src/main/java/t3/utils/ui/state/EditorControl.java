/*
 * Saves and restores the full text of a code editor. create reuses a control restored under the
 * default id, or builds and registers a new one. Edits are reported through a document listener.
 * Because the viewer can swap its document, a text input listener moves that same listener onto
 * each new document, so edits keep reaching stateChanged.
 */
package t3.utils.ui.state;

import app.eldanex.gui.AppWindow;
import t3.utils.editor.code.CodeEditor;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.ui.StatefulControl;
import t3.utils.state.TabContext;

public class EditorControl extends StatefulControl {
	private final CodeEditor sourceEditor;
	private static final String STATE_TYPE = "EditorState";

	public static EditorControl create(CodeEditor codeEditor, String defaultId) {
		// The "editor" key is what the state constructor reads to find the editor again.
		final TabContext context = new TabContext("editor", codeEditor);
		final EditorControl control = ActionCallback.restore(EditorControl.class, defaultId, context);
		if (control != null) {
			return control;
		}
		EditorControl creator = new EditorControl(codeEditor);
		creator.register();
		return creator;
	}

	private EditorControl(CodeEditor codeEditor) {
		this.sourceEditor = codeEditor;
		final EditorDocumentListener documentListener = new EditorDocumentListener(this);
		sourceEditor.addDisposeListener(event -> {
			final AppWindow instance = AppWindow.getInstance();
			if (!instance.isIdle())
				return;
			unregister();
		});
		// This attaches the listener to the current document only; later documents are covered by
		// the input listener on the next line.
		sourceEditor.getDocument().addDocumentListener(documentListener);
		sourceEditor.getTextViewer().addTextInputListener(new EditorTextInputListener(this, documentListener));
	}

	EditorControl(EditorStateData state, TabContext context) {
		this((CodeEditor) context.getObject("editor"));
		this.sourceEditor.setText(state.getValue("text"));
	}



	public EditorStateData toState() {
		final EditorStateData value = new EditorStateData();
		value.setValue("text", sourceEditor.getText());
		return value;
	}

	@Override
	public AbstractQueryBuilder saveState() {
		return toState();
	}

}
