package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A row of clickable labels, each running its action on mouse down. The action runs after the
 * mouse event is done, so it may open dialogs or dispose this panel.
 */
public class ActionPanel extends Composite {

	public ActionPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new RowLayout(SWT.HORIZONTAL));
	}

	/** Adds a label with the text that runs the action when pressed. */
	public Label addAction(String text, Runnable action) {
		Label label = new Label(this, SWT.NONE);
		label.setText(text);
		// System cursors belong to the display and must not be disposed here.
		label.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		label.addMouseListener(new MouseDownRunner(this, action));
		return label;
	}

	void runAction(Runnable action) {
		// Running the action later lets it open dialogs or dispose this panel. The check skips it
		// if the panel was disposed in between.
		getDisplay().asyncExec(() -> {
			if (!isDisposed()) {
				action.run();
			}
		});
	}
}
