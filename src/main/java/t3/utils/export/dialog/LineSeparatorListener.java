package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import t3.utils.export.formatoptions.LineSeparatorStyle;

/**
 * The record separator combo: Unix ("\n") or Windows ("\r\n") line endings; the preset becomes
 * "Custom".
 */
class LineSeparatorListener extends SelectionAdapter {

    final CsvExportPanel panel;
    final Combo csvPresetCombo;
    final Combo separatorCombo;
    /** The separator shown when the panel was built. */
    final LineSeparatorStyle separator;

    LineSeparatorListener(CsvExportPanel panel, Combo csvPresetCombo, Combo separatorCombo, LineSeparatorStyle separator) {
        this.panel = panel;
        this.csvPresetCombo = csvPresetCombo;
        this.separatorCombo = separatorCombo;
        this.separator = separator;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.source.getCsvOptions().unixLineEnding = LineSeparatorStyle.UNIX_LF.getDescription().equals(separatorCombo.getText());
        panel.source.getCsvOptions().presetName = "Custom";
        csvPresetCombo.select(csvPresetCombo.indexOf("Custom"));
        panel.applyOptions();
        panel.changeCallback.run();
    }
}
