package t3.export.dialog;

import java.util.Arrays;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.gui.DurationCombo;
import t3.utils.export.formatoptions.CsvPreset;
import t3.utils.export.formatoptions.LineSeparatorStyle;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * The CSV format options: a Commons CSV format (or "Custom"), the delimiter, the quote character
 * and the record separator. Choosing a format fills in the other three.
 */
public class CsvOptionsPanel extends Composite {

    /** The format used while "Custom" is chosen; made from the current settings when first chosen. */
    CSVFormat customFormat;
    /**
     * These starting values match the widgets' first state: the quote text is filled from
     * quoteChar, and "\r\n" fits the WINDOWS_LF choice made first.
     */
    char delimiter = ',';
    char quoteChar = '"';
    String separator = "\r\n";

    public CsvOptionsPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(LayoutFactory.fillDefaults().numColumns(2).create());

        new Label(this, SWT.NONE).setText("Format:");
        Combo formatCombo = new Combo(this, SWT.READ_ONLY);
        formatCombo.add("Custom");
        // "Custom" sits at index 0, so the format at combo index i is Predefined.values()[i - 1].
        Arrays.stream(CSVFormat.Predefined.values()).forEach(format -> formatCombo.add(format.name()));
        formatCombo.select(0);

        new Label(this, SWT.NONE).setText("Delimiter:");
        Combo presetCombo = new Combo(this, SWT.READ_ONLY);
        Arrays.stream(CsvPreset.values()).forEach(preset -> presetCombo.add(preset.getDescription()));
        // "Other" comes right after the presets, so its index equals CsvPreset.values().length,
        // which the listener below tests.
        presetCombo.add("Other");
        presetCombo.select(0);

        Composite customPanel = new Composite(this, SWT.NONE);
        customPanel.setLayout(LayoutFactory.fillDefaults().numColumns(2).create());
        customPanel.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
        new Label(customPanel, SWT.NONE).setText("Other:");
        Text delimiterText = new Text(customPanel, SWT.BORDER);
        delimiterText.setTextLimit(1);
        delimiterText.addModifyListener(e -> {
            // Clearing the text keeps the last delimiter, since an empty delimiter cannot be
            // stored. The text limit keeps it to one character.
            if (!delimiterText.getText().isEmpty()) {
                delimiter = delimiterText.getText().charAt(0);
            }
        });
        customPanel.setVisible(false);
        presetCombo.addModifyListener(e -> {
            int index = presetCombo.getSelectionIndex();
            // With no selection (index -1) the panel is hidden and the delimiter left as it was.
            customPanel.setVisible(index == CsvPreset.values().length);
            if (index >= 0 && index < CsvPreset.values().length) {
                delimiter = CsvPreset.values()[index].getDelimiter();
            }
        });

        new Label(this, SWT.NONE).setText("Quote:");
        Text quoteText = new Text(this, SWT.BORDER);
        quoteText.setTextLimit(1);
        quoteText.setText(String.valueOf(quoteChar));
        // An empty quote text stores character 0 rather than keeping the old quote.
        quoteText.addModifyListener(e -> quoteChar = quoteText.getText().isEmpty() ? 0 : quoteText.getText().charAt(0));

        new Label(this, SWT.NONE).setText("Record separator:");
        DurationCombo<LineSeparatorStyle> lineEndingSelector = DurationCombo.create(this, LineSeparatorStyle.class,
                LineSeparatorStyle.WINDOWS_LF, LineSeparatorStyle::getDescription);
        // Every style other than UNIX_LF gives "\r\n".
        lineEndingSelector.addChangeListener(style -> separator = style == LineSeparatorStyle.UNIX_LF ? "\n" : "\r\n");

        // Added last because the listener is handed every widget above, which must exist by then.
        formatCombo.addSelectionListener(new CsvFormatSelectionListener(this, formatCombo, delimiterText, presetCombo,
                customPanel, quoteText, lineEndingSelector));
    }
}
