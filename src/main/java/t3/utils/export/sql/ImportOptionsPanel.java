package t3.utils.export.sql;

import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import app.utils.document.ArrayStrategy;
import app.utils.gui.DurationCombo;
import t3.veltavio.options.ExportOptions;

/**
 * Configure import options using {@link DurationCombo} and {@link Button} controls.
 */
final class ImportOptionsPanel extends Composite {
	/**
	 * Replaced as a whole by setOptions; the pickers write into whatever instance is current at
	 * the time.
	 */
	private ExportOptions options;

	/**
	 * Handling of SQL NULL values
	 */
	private DurationCombo nullHandlingPicker;

	/**
	 * Handling of errors
	 */
	private DurationCombo errorHandlingPicker;

	/**
	 * The embed documents
	 */
	Button embedCheckbox;

	/**
	 * Array creation
	 */
	private DurationCombo arrayCreationPicker;

	/**
	 * Called when options change.
	 */
	Runnable onChange = () -> { // default is a no-op
	};

	/**
	 * Constructor.
	 *
	 * @param ancestor  parent
	 * @param flags     style flags
	 * @param options   initial options
	 */
	public ImportOptionsPanel(Composite ancestor, int flags, ExportOptions options) {
		// Two side-by-side columns, each a three-column grid holding two rows of options.
		super(ancestor, flags);
		this.options = options;
		setLayout(LayoutFactory.create().columns(2).build());

		final Composite c = new Composite(this, SWT.NONE);
		c.setLayoutData(GridDataBuilder.create().build());
		c.setLayout(LayoutFactory.create().columns(3).build());

		final Composite d = new Composite(this, SWT.NONE);
		d.setLayoutData(GridDataBuilder.create().build());
		d.setLayout(LayoutFactory.create().columns(3).build());

		addNullHandlingRow(c);
		addArrayCreationRow(c);

		addErrorHandlingRow(d);
		addEmbedRow(d);
	}

	/**
	 * Add the label and combo controls for handling SQL NULL values
	 *
	 * @param c the composite
	 */
	private void addNullHandlingRow(Composite c) {
		final Label label = new Label(c, SWT.NONE);
		label.setText("SQL NULL values: "); //$NON-NLS-1$

		// The picker starts from the current null strategy and writes every selection straight
		// back into the options before notifying.
		nullHandlingPicker = DurationCombo.create(
				c,
				NullFieldStrategy.class,
				options.getNullFieldStrategy(),
				(Function<NullFieldStrategy, String>) NullFieldStrategy::getUserFriendlyDescription);
		nullHandlingPicker.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		nullHandlingPicker.onSelect((Consumer<NullFieldStrategy>) type -> {
			getOptions().setNullFieldStrategy(type);
			onChange.run();
		});
		UiThread.addHelp(c, "How to handle SQL NULL values");
	}

	private void addArrayCreationRow(Composite c) {
		final Label label = new Label(c, SWT.NONE);
		label.setText("Array creation: "); //$NON-NLS-1$

		// Same pattern as the null row: the picker starts from the options and writes each
		// selection back.
		arrayCreationPicker = DurationCombo.create(
				c,
				ArrayStrategy.class,
				options.getArrayStrategy(),
				(Function<ArrayStrategy, String>) ArrayStrategy::getUserFriendlyDescription);
		arrayCreationPicker.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		arrayCreationPicker.onSelect((Consumer<ArrayStrategy>) type -> {
			getOptions().setArrayStrategy(type);
			onChange.run();
		});
		UiThread.addHelp(c, ArrayStrategy.getHelpText());
	}

	/**
	 * Add the label and combo controls for handling errors.
	 *
	 * @param c the composite
	 */
	private void addErrorHandlingRow(Composite c) {
		final Label label = new Label(c, SWT.NONE);
		label.setText("On error: ");

		// Same pattern as the null row, for the bad-field strategy.
		errorHandlingPicker = DurationCombo.create(
				c,
				BadFieldStrategy.class,
				options.getBadFieldStrategy(),
				(Function<BadFieldStrategy, String>) BadFieldStrategy::getUserFriendlyDescription);
		errorHandlingPicker.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		errorHandlingPicker.onSelect((Consumer<BadFieldStrategy>) type -> {
			getOptions().setBadFieldStrategy(type);
			onChange.run();
		});
		UiThread.addHelp(c, "How to handle errors on data import");
	}

	/**
	 * Add an {@link Button} row for nested document creation
	 *
	 * @param c the composite
	 */
	private void addEmbedRow(Composite c) {
		embedCheckbox = new Button(c, SWT.CHECK);
		// The checkbox spans two columns so it lines up with the label and combo rows.
		embedCheckbox.setLayoutData(GridDataBuilder.create().span(2, 1).grab(true, false).build());
		embedCheckbox.setText("Enable embedded document creation");
		embedCheckbox.setSelection(options.isAllowSubDocuments());
		embedCheckbox.addSelectionListener(new EmbedToggleListener(this));
		UiThread.addHelp(c, "Merge fields with names in the dot notation into embedded documents:\n" +
				"\n" +
				"e.g. name.first, name.last --> name: {first: \"..\", last:\"..\"}");
	}

	/**
	 * Set the options.
	 *
	 * @param options the options
	 */
	public void setOptions(ExportOptions options) {
		this.options = options;
		// The controls must already exist, so this may only be called after construction.
		refreshControls();
	}

	/**
	 * Get the options.
	 *
	 * @return the options
	 */
	final ExportOptions getOptions() {
		return options;
	}

	/**
	 * Refresh the controls.
	 */
	private void refreshControls() {
		nullHandlingPicker.select(options.getNullFieldStrategy());
		errorHandlingPicker.select(options.getBadFieldStrategy());
		arrayCreationPicker.select(options.getArrayStrategy());
		embedCheckbox.setSelection(options.isAllowSubDocuments());
	}

	/**
	 * @param onChange Called when options change.
	 */
	public void setOnChange(Runnable onChange) {
		this.onChange = onChange;
	}
}
