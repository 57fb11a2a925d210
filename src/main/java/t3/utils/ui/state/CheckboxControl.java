/*
 * Keeps a checkbox's checked state in the saved-state framework. create first tries to restore a
 * control saved under the given name, a path that goes through CheckboxStateData.createControl and
 * the state constructor here. Otherwise it wraps the button afresh and registers it. Every
 * selection is reported through stateChanged, and toState captures the current selection for
 * saving.
 */
package t3.utils.ui.state;

import org.eclipse.swt.widgets.Button;

import app.eldanex.gui.AppWindow;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.ui.StatefulControl;
import t3.utils.state.TabContext;

public class CheckboxControl extends StatefulControl {
	private final Button button;
	private static final String STATE_TYPE = "CheckboxState";

	public static CheckboxControl create(final Button button, String name) {
		// The context key "checkbox" must match the key the state constructor reads back.
		final TabContext context = new TabContext("checkbox", button);
		final CheckboxControl control = ActionCallback.restore(CheckboxControl.class, name, context);
		if (control != null) {
			return control;
		} else {
			CheckboxControl creator = new CheckboxControl(button);
			creator.register();
			return creator;
		}
	}

	private CheckboxControl(Button button) {
		this.button = button;
		button.addSelectionListener(new CheckboxSelectionListener(this));
		// Unregisters on disposal only while the application window reports idle; otherwise the
		// registration is left in place.
		button.addDisposeListener(event -> {
			final AppWindow instance = AppWindow.getInstance();
			if (!instance.isIdle())
				return;
			unregister();
		});
	}

	CheckboxControl(CheckboxStateData state, TabContext context) {
		this((Button) context.getObject("checkbox"));
		// The state must hold a Boolean under "checked", because the cast unboxes it for
		// setSelection.
		this.button.setSelection((Boolean) state.getValue("checked"));
	}



	public CheckboxStateData toState() {
		CheckboxStateData editorState = new CheckboxStateData();
		editorState.setValue("checked", button.getSelection());
		return editorState;
	}

	@Override
	public AbstractQueryBuilder saveState() {
		return toState();
	}

}
