package t3.export.dialog;

import java.util.Arrays;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.formatoptions.CsvPreset;
import t3.utils.export.formatoptions.LineSeparatorStyle;
import app.utils.gui.DurationCombo;

/**
 * Selection listener used by the CSV format options panel to synchronise the preset combo, custom inputs, and
 * export metadata when the format type changes.
 */
class CsvFormatSelectionListener extends SelectionAdapter {

	/** Combo box whose selection indicates the CSV family currently under configuration. */
	final Combo formatCombo;

	/** Custom delimiter input; cleared for predefined formats and filled when the delimiter matches no preset. */
	final Text delimiterText;

	/** Delimiter preset combo synchronised with the delimiter of the selected format. */
	final Combo presetCombo;

	/** Composite containing the custom option controls shown when the "Other" preset is active. */
	final Composite customPanel;

	/** Quote character text field reflecting the active format configuration. */
	final Text quoteText;

	/** CSV line ending selector updated to match the format defaults. */
	final DurationCombo lineEndingSelector;

	/** Owning panel mutated as format parameters are derived from the UI state. */
	final CsvOptionsPanel settings;

	/**
	 * Creates the listener with all relevant UI controls.
	 *
	 * @param optionsPanel panel that owns the CSV options view
	 * @param formatComboParam combo box controlling the CSV family selection
	 * @param delimiterTextParam text field describing the current delimiter
	 * @param presetComboParam preset selection combo synchronised with this listener
	 * @param customPanelParam composite containing custom CSV option controls
	 * @param quoteTextParam text field displaying the active quote character
	 * @param lineEndingSelectorParam duration combo presenting line ending choices
	 */
	CsvFormatSelectionListener(CsvOptionsPanel optionsPanel,
			Combo formatComboParam,
			Text delimiterTextParam,
			Combo presetComboParam,
			Composite customPanelParam,
			Text quoteTextParam,
			DurationCombo lineEndingSelectorParam) {
		settings = optionsPanel;
		formatCombo = formatComboParam;
		delimiterText = delimiterTextParam;
		presetCombo = presetComboParam;
		customPanel = customPanelParam;
		quoteText = quoteTextParam;
		lineEndingSelector = lineEndingSelectorParam;
	}//CsvFormatSelectionListener()


	/**
	 * Synchronises all derived CSV controls with the selected format definition.
	 *
	 * @param event SWT event triggered when the format combo box changes.
	 */
	@Override
	public void widgetSelected(SelectionEvent event) {
		CSVFormat format;

		// The "Custom" label is handled before valueOf because it is no predefined CSVFormat name;
		// passing it to valueOf would throw.
		if(formatCombo.getText().equals("Custom")) {
			// The custom format is built once from the panel's current delimiter, quote and
			// separator, then reused on later selections so it keeps its values.
			if(settings.customFormat == null) {
				settings.customFormat = CSVFormat.newFormat(settings.delimiter)
						.withQuote(settings.quoteChar)
						.withRecordSeparator(settings.separator);
			}//if(settings.customFormat == null)
			format = settings.customFormat;
		} else {
			// CSVFormat.valueOf throws IllegalArgumentException for a label that names no
			// predefined format, so every other combo entry must be a predefined format name.
			format = CSVFormat.valueOf(formatCombo.getText());

			// Predefined formats clear the custom delimiter; it is refilled below only when the
			// delimiter matches no preset.
			delimiterText.setText("");
		}//if(formatCombo.getText().equals("Custom")) ... else

		// Presets are matched by delimiter alone; findAny means that if two presets share a
		// delimiter, either may be chosen.
		CsvPreset preset = Arrays.stream(CsvPreset.values())
				.filter(p -> p.getDelimiter() == format.getDelimiter())
				.findAny()
				.orElse(null);

		if(preset == null) {
			// When no preset matches, the "Other" entry and the custom panel expose the raw
			// delimiter so the user can see and edit it.
			presetCombo.select(presetCombo.indexOf("Other"));
			customPanel.setVisible(true);

			delimiterText.setText(Character.toString(format.getDelimiter()));
		} else {
			customPanel.setVisible(false);

			presetCombo.select(presetCombo.indexOf(preset.getDescription()));
		}//if(preset == null) ... else
		
		// A format with quoting disabled has a null quote character, shown as an empty field.
		String quote = format.getQuoteCharacter() == null ? "" : String.valueOf(format.getQuoteCharacter());
		quoteText.setText(quote);

		// Only an exact "\r\n" counts as Windows; any other separator, including a lone "\r", maps
		// to the Unix style. A null record separator would throw here.
		LineSeparatorStyle style = format.getRecordSeparator().equals("\r\n") ? LineSeparatorStyle.WINDOWS_LF : LineSeparatorStyle.UNIX_LF;
		lineEndingSelector.setValue(style);

		// The panel fields are written last, after the controls, so they hold the values of the
		// format just shown; the custom branch reads them on its next build.
		settings.delimiter = format.getDelimiter();
		// A null quote character is stored as 0.
		settings.quoteChar = format.getQuoteCharacter() == null ? 0 : format.getQuoteCharacter();
		settings.separator = format.getRecordSeparator();
	}//widgetSelected()

}//class CsvFormatSelectionListener
