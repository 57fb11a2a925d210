package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.formatoptions.CsvPreset;

/**
 * The delimiter combo: a named delimiter is taken as it is and hides the "Other" field; "Other"
 * shows the field and takes its character. Either way the preset becomes "Custom".
 */
class DelimiterComboListener extends SelectionAdapter {

    final CsvExportPanel panel;
    final Combo delimCombo;
    final Composite otherPanel;
    final Text otherDelimiterText;
    final Combo csvPresetCombo;

    DelimiterComboListener(CsvExportPanel panel, Combo delimCombo, Composite otherPanel, Text otherDelimiterText, Combo csvPresetCombo) {
        this.panel = panel;
        this.delimCombo = delimCombo;
        this.otherPanel = otherPanel;
        this.otherDelimiterText = otherDelimiterText;
        this.csvPresetCombo = csvPresetCombo;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        String chosen = delimCombo.getText();
        CsvPreset preset = null;
        for (CsvPreset candidate : CsvPreset.values()) {
            if (candidate.getDescription().equals(chosen)) {
                preset = candidate;
            }
        }
        otherPanel.setVisible(preset == null);
        if (preset != null) {
            panel.source.getCsvOptions().delimiter = preset.getDelimiter();
        } else if (!otherDelimiterText.getText().isEmpty()) {
            panel.source.getCsvOptions().delimiter = otherDelimiterText.getText().charAt(0);
        }
        panel.source.getCsvOptions().presetName = "Custom";
        csvPresetCombo.select(csvPresetCombo.indexOf("Custom"));
        panel.applyOptions();
        panel.changeCallback.run();
    }
}
