package t3.eldanex.gui.mapreduce;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.ar.tabs.TabContent;
import t3.utils.editor.code.CodeEditor;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.TabPane;

/**
 * A stage panel of the map-reduce tab: a page of the stages folder with its own tab item, whose
 * registered fields (texts, combos, checks, editors) are kept in its saved state and given back
 * when the panel is restored.
 */
public abstract class EditorPanel extends Composite implements ActionCallback
{
	/** The item of the stages folder that shows this panel. */
	protected final CTabItem tabItem;

	/* fields whose values the panel keeps in its saved state, by key */
	private final Map<String, Control> fields = new LinkedHashMap<>();

	protected EditorPanel(TabPane folder)
	{
		super(folder, SWT.NONE);
		// One column: what the page puts in it fills the page.
		setLayout(LayoutFactory.fillDefaults().build());
		// The tab starts with empty text.
		tabItem = folder.addTab("", this);
	}

	/**
	 * The text of the panel's tab.
	 */
	public String getTitle()
	{
		// Returns an empty string once the tab is disposed.
		return tabItem.isDisposed() ? "" : tabItem.getText();
	}

	/**
	 * Removes the panel and its tab from the stages folder.
	 */
	public void close()
	{
		// Each step is guarded, so closing twice does no harm. The tab goes before the panel.
		if (!tabItem.isDisposed())
		{
			tabItem.dispose();
		}
		if (!isDisposed())
		{
			dispose();
		}
	}

	/**
	 * Brings the panel to the front of the stages folder when it becomes the active one;
	 * subclasses then move the focus into it.
	 */
	public void setActive(boolean active)
	{
		// Deactivation does nothing here.
		if (active && !tabItem.isDisposed())
		{
			tabItem.getParent().setSelection(tabItem);
		}
	}

	/**
	 * Called when the panel's tab was selected; with updateFocus the panel becomes the active one.
	 */
	public void onSelected(boolean updateFocus)
	{
		if (updateFocus)
		{
			setActive(true);
		}
	}

	// ---- new and restored panels

	/**
	 * Called when the panel is built afresh (not from a saved state): shows its title on its tab.
	 */
	public void onCreated()
	{
		if (!tabItem.isDisposed())
		{
			tabItem.setText(getTitle());
		}
	}

	public void register()
	{
		onCreated();
	}

	/**
	 * Called when the panel is built from its saved state: gives the registered fields their saved
	 * values.
	 */
	public void onRestored()
	{
		// Without a current state nothing is restored. Saved null values and disposed fields are
		// skipped, so those fields keep what the build gave them.
		AbstractQueryBuilder state = ActionCallback.currentState();
		if (state == null)
		{
			return;
		}
		fields.forEach((key, control) -> {
			Object value = state.get(key);
			if (value != null && !control.isDisposed())
			{
				writeValue(control, value);
			}
		});
	}

	public void initialize()
	{
		onRestored();
	}

	// ---- fields

	/**
	 * Keeps the value of the field in the panel's saved state under the key; an edit of it marks
	 * the state of the tab that holds the panel changed.
	 */
	protected void registerField(Control control, String key)
	{
		// Registering another control under the same key replaces it in the saved state, but the
		// first control keeps its listener. Controls of other kinds are saved but their edits mark
		// nothing changed.
		fields.put(key, control);
		if (control instanceof Button)
		{
			control.addListener(SWT.Selection, e -> markStateChanged());
		}
		else if (control instanceof CodeEditor)
		{
			((CodeEditor) control).addModifyListener(e -> markStateChanged());
		}
		else if (control instanceof Text || control instanceof Combo || control instanceof StyledText)
		{
			control.addListener(SWT.Modify, e -> markStateChanged());
		}
	}

	private void markStateChanged()
	{
		// Only the nearest TabContent up the parent chain is marked. A panel outside any
		// TabContent records no change.
		for (Composite parent = getParent(); parent != null; parent = parent.getParent())
		{
			if (parent instanceof TabContent)
			{
				((TabContent) parent).markStateChanged();
				return;
			}
		}
	}

	protected void registerControl(Control control, String key)
	{
		registerField(control, key);
	}

	/**
	 * Puts the values of the registered fields into the state.
	 */
	protected void saveBaseState(AbstractQueryBuilder state)
	{
		fields.forEach((key, control) -> {
			// A disposed field is left out, so the state keeps any older value under its key.
			if (!control.isDisposed())
			{
				state.put(key, readValue(control));
			}
		});
	}

	protected void fillState(AbstractQueryBuilder state)
	{
		saveBaseState(state);
	}

	private static Object readValue(Control control)
	{
		if (control instanceof Button)
		{
			return ((Button) control).getSelection();
		}
		if (control instanceof Combo)
		{
			Combo combo = (Combo) control;
			// A read-only combo is saved by item index (for items [a, b] with b chosen, 1); an
			// editable combo is saved by its text.
			return (combo.getStyle() & SWT.READ_ONLY) != 0 ? (Object) combo.getSelectionIndex() : combo.getText();
		}
		if (control instanceof Text)
		{
			return ((Text) control).getText();
		}
		if (control instanceof StyledText)
		{
			return ((StyledText) control).getText();
		}
		// Other fields (code editors) keep their text.
		try
		{
			// Needs a public getText(); a field without one is saved as null and is then skipped
			// on restore.
			return control.getClass().getMethod("getText").invoke(control);
		}
		catch (ReflectiveOperationException e)
		{
			Logger.warn("Cannot read the value of {}", control.getClass().getName());
			return null;
		}
	}

	private static void writeValue(Control control, Object value)
	{
		if (control instanceof Button)
		{
			((Button) control).setSelection(Boolean.TRUE.equals(value));
		}
		else if (control instanceof Combo)
		{
			Combo combo = (Combo) control;
			// Numbers select an item by index; anything else is set as text. This mirrors
			// readValue.
			if (value instanceof Number)
			{
				combo.select(((Number) value).intValue());
			}
			else
			{
				combo.setText(value.toString());
			}
		}
		else if (control instanceof Text)
		{
			((Text) control).setText(value.toString());
		}
		else if (control instanceof StyledText)
		{
			((StyledText) control).setText(value.toString());
		}
		else
		{
			try
			{
				// Needs a public setText(String); otherwise the field keeps its value and only a
				// warning is logged.
				control.getClass().getMethod("setText", String.class).invoke(control, value.toString());
			}
			catch (ReflectiveOperationException e)
			{
				Logger.warn("Cannot restore the value of {}", control.getClass().getName());
			}
		}
	}
}
