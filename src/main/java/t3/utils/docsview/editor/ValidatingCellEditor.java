/*
 * TextCellEditor that converts between values and text through a ValueValidator supplied by
 * createHandler, which subclasses override to pick a type. doSetValue remembers the incoming value
 * and shows its formatted text; doGetValue parses the text and falls back to that remembered value
 * when parsing yields null. The control is a composite holding the text box and a hidden "..."
 * button, and the text background turns to the error color while the input is invalid.
 */
package t3.utils.docsview.editor;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.gui.theming.Theme;
import t3.utils.swt.UiThread;

public class ValidatingCellEditor extends TextCellEditor {
	protected t3.utils.docsview.editor.validation.ValueValidator validator;
	protected Button browseButton;
	private Object originalValue;

	public ValidatingCellEditor(Composite parent) {
		super(parent);
	}

	protected t3.utils.docsview.editor.validation.ValueValidator createHandler() {
		return new t3.utils.docsview.editor.validation.TextValidator();
	}

	@Override
	protected Object doGetValue() {
		String stringVal = super.doGetValue().toString();
		Object objValue = validator.validate(stringVal).getValue();
		if (objValue == null) {
			return originalValue;
		} else {
			return objValue;
		}
	}

	@Override
	protected void doSetValue(Object value) {
		// The validator already exists here, because JFace creates the control during CellEditor
		// construction, before any value is set.
		originalValue = value;
		super.doSetValue(validator.format(value));
	}

	@Override
	protected Control createControl(Composite parent) {
		// start with a composite so that the browse button can
		// fit right behind the string editor control
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = t3.utils.swt.LayoutFactory.builder()
			.numColumns(2)
			.makeColumnsEqualWidth(false)
			.margins(0,0)
			.inset(0, 0, 0, 0)
			.spacing(0, 5)
			.build();
		comp.setLayout(layout);
		comp.setFont(parent.getFont());
		comp.setBackground(parent.getBackground());
		super.createControl(comp);
		GridData textLayoutData = t3.utils.swt.GridDataBuilder.builder()
			.grab(true, false)
			.alignment(SWT.FILL, SWT.CENTER)
			.hint(SWT.DEFAULT, UiThread.toPixels(text.getLineHeight()))
			.build();
		text.setLayoutData(textLayoutData);

		// A zero width hint plus hidden visibility keep the button from taking visible space until
		// a subclass shows it.
		GridData buttonLayoutData = t3.utils.swt.GridDataBuilder.builder()
			.alignment(SWT.FILL, SWT.FILL)
			.grab(false, true)
			.hint(0, SWT.DEFAULT)
			.build();
		browseButton = new Button(comp, SWT.DOWN);
		browseButton.setText("...");
		browseButton.setVisible(false);
		browseButton.setLayoutData(buttonLayoutData);
		// Runs from the superclass constructor, so a createHandler override cannot rely on
		// subclass fields assigned in its own constructor.
		validator = createHandler();
		// Captured once, before any error color is applied, so the listener can restore it.
		Color normal = Theme.colorFor("primary-background", text.getBackground());
		validator.setHelpText("The original value will be kept");
		// mark the text with the error background while the input is invalid
		validator.addChangeListener(() -> {
			// Re-validates the whole current text on each change; a non-null error message alone
			// decides the color.
			String stringVal = super.doGetValue().toString();
			ValidationResult validationResult = validator.validate(stringVal);
			if (validationResult.getErrorMessage() != null) {
				text.setBackground(t3.utils.gui.theming.ThemeColors.errorBackground());
			} else {
				text.setBackground(normal);
			}
		});
		validator.attach(text);
		return comp;
	}
	
	@Override
	public void deactivate() {
		super.deactivate();
		// Releases the validator's hold on the text box when editing ends.
		if (validator != null) {
			validator.deactivate();
		}
	}
}
