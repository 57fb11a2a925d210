/*
 * Saves and restores a combo box's item list and text. create restores a control saved under the
 * name when one exists; otherwise it wraps the combo and registers it. Both selection and text
 * modification are reported through stateChanged. Restoring sets the items and then picks the
 * saved text by its position, falling back to typing the text or to the first item.
 */
package t3.utils.ui.state;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;

import app.eldanex.gui.AppWindow;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.ui.StatefulControl;
import t3.utils.state.TabContext;

public final class ComboControl extends StatefulControl {
	private final Combo combo;
	private static final String STATE_TYPE = "ComboState";

	public static ComboControl create(final Combo combo, String name) {
		final TabContext context = new TabContext("combo", combo);
		final ComboControl control = ActionCallback.restore(ComboControl.class, name, context);
		if (control != null) {
			return control;
		} else {
			ComboControl creator = new ComboControl(combo);
			creator.register();
			return creator;
		}
	}

	private ComboControl(Combo combo) {
		this.combo = combo;
		this.combo.addSelectionListener(new ComboSelectionListener(this));
		this.combo.addModifyListener(event -> stateChanged());
		this.combo.addDisposeListener(event -> {
			final AppWindow instance = AppWindow.getInstance();
			if (!instance.isIdle())
				return;
			unregister();
		});
	}

	ComboControl(ComboStateData state, TabContext context) {
		this((Combo) context.getObject("combo"));
		// The state must hold the item list under "items" and the text under "text".
		List<String> items = state.getValue("items");
		final String[] itemArray = items.toArray(new String[items.size()]);
		this.combo.setItems(itemArray);
		final String text = state.getValue("text");
		int index = this.combo.indexOf(text);
		if (index >= 0) {
			this.combo.select(index);
			// A programmatic select does not send SWT selection events, so the listeners are
			// notified by hand to react to the restored choice.
			this.combo.notifyListeners(SWT.Selection, new Event());
		} else {
			// Example: items [a, b] with saved text c shows c in an editable combo but selects a
			// in a read-only one.
			if(isEditable()) {
				this.combo.setText(text);
			}else {
				combo.select(0);
				combo.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	private boolean isEditable() {
		// Editable means the READ_ONLY style bit is clear.
		return (combo.getStyle() & SWT.READ_ONLY) == 0;
	}

	public ComboStateData toState() {
		ComboStateData comboState = new ComboStateData();
		comboState.setValue("text", combo.getText());
		comboState.setValue("items", Arrays.stream(combo.getItems()).collect(Collectors.toList()));
		return comboState;
	}

	@Override
	public AbstractQueryBuilder saveState() {
		return toState();
	}

}
