package t3.utils.export.dialog;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.CsvPreset;
import t3.utils.export.formatoptions.LineSeparatorStyle;

/**
 * The CSV preset combo: a Commons CSV predefined format sets the delimiter, quote and record
 * separator of the options and shows them in the other widgets; "Custom" keeps them.
 */
class CsvPresetListener extends SelectionAdapter {

    final CsvExportPanel panel;
    final Combo csvPresetCombo;
    final Text otherDelimiterText;
    final Combo delimCombo;
    final Composite otherPanel;
    final Text encapsulatorText;
    final Combo separatorCombo;

    CsvPresetListener(CsvExportPanel panel, Combo csvPresetCombo, Text otherDelimiterText, Combo delimCombo, Composite otherPanel,
            Text encapsulatorText, Combo separatorCombo) {
        this.panel = panel;
        this.csvPresetCombo = csvPresetCombo;
        this.otherDelimiterText = otherDelimiterText;
        this.delimCombo = delimCombo;
        this.otherPanel = otherPanel;
        this.encapsulatorText = encapsulatorText;
        this.separatorCombo = separatorCombo;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        CsvOptions options = panel.source.getCsvOptions();
        options.presetName = csvPresetCombo.getText();
        if (!"Custom".equals(options.presetName)) {
            CSVFormat format = CSVFormat.Predefined.valueOf(options.presetName).getFormat();
            options.delimiter = format.getDelimiterString().charAt(0);
            if (format.getQuoteCharacter() != null) {
                options.quote = format.getQuoteCharacter();
            }
            options.unixLineEnding = "\n".equals(format.getRecordSeparator());
            panel.csvFormat = format;
        }
        CsvPreset preset = null;
        for (CsvPreset candidate : CsvPreset.values()) {
            if (candidate.getDelimiter() == options.delimiter) {
                preset = candidate;
            }
        }
        delimCombo.select(delimCombo.indexOf(preset == null ? "Other" : preset.getDescription()));
        otherPanel.setVisible(preset == null);
        otherDelimiterText.setText(preset == null ? String.valueOf(options.delimiter) : "");
        encapsulatorText.setText(String.valueOf(options.quote));
        separatorCombo.select(separatorCombo.indexOf((options.unixLineEnding ? LineSeparatorStyle.UNIX_LF : LineSeparatorStyle.WINDOWS_LF).getDescription()));
        panel.applyOptions();
        panel.changeCallback.run();
    }
}
