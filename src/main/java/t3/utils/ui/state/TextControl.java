/*
 * Saves and restores the contents of a text field. create reuses a control restored under the
 * name, or wraps the field and registers it. Every modification is reported through stateChanged,
 * and toState captures the current text.
 */
package t3.utils.ui.state;

import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.AppWindow;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.ui.StatefulControl;
import t3.utils.state.TabContext;

public final class TextControl extends StatefulControl {
	private final Text text;
	private static final String STATE_TYPE = "TextState";

	public static TextControl create(final Text text, final String name) {
		// The "text" key must match the key the state constructor uses to fetch the widget.
		final TabContext context = new TabContext("text", text);
		final TextControl control = ActionCallback.restore(TextControl.class, name, context);
		if (control != null) {
			return control;
		} else {
			TextControl creator = new TextControl(text);
			creator.register();
			return creator;
		}
	}

	private TextControl(Text text) {
		this.text = text;
		this.text.addModifyListener(event -> stateChanged());
		this.text.addDisposeListener(event -> {
			final AppWindow instance = AppWindow.getInstance();
			if (!instance.isIdle())
				return;
			unregister();
		});
	}

	TextControl(TextStateData state, TabContext context) {
		this((Text) context.getObject("text"));
		// SWT's setText sends a Modify event, so restoring the text is itself reported through the
		// modify listener.
		this.text.setText(state.getValue("text"));
	}

	public final TextStateData toState() {
		TextStateData textState = new TextStateData();
		textState.setValue("text", text.getText());
		return textState;
	}

	@Override
	public AbstractQueryBuilder saveState() {
		return toState();
	}

}
