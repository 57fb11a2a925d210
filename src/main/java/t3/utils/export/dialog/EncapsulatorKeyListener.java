package t3.utils.export.dialog;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

/**
 * Takes the first character of the encapsulator field as the CSV quote; the preset becomes
 * "Custom".
 */
class EncapsulatorKeyListener extends KeyAdapter {

    final CsvExportPanel panel;
    final Text encapsulatorText;
    final Combo csvPresetCombo;

    EncapsulatorKeyListener(CsvExportPanel panel, Text encapsulatorText, Combo csvPresetCombo) {
        this.panel = panel;
        this.encapsulatorText = encapsulatorText;
        this.csvPresetCombo = csvPresetCombo;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        String text = encapsulatorText.getText();
        if (text.isEmpty()) {
            return;
        }
        panel.source.getCsvOptions().quote = text.charAt(0);
        panel.source.getCsvOptions().presetName = "Custom";
        csvPresetCombo.select(csvPresetCombo.indexOf("Custom"));
        panel.applyOptions();
        panel.changeCallback.run();
    }
}
