package t3.utils.export.dialog;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Text;

/**
 * Takes the first character typed in the "Other" delimiter field as the CSV delimiter.
 */
class OtherDelimiterKeyListener extends KeyAdapter {

    final CsvExportPanel panel;
    final Text otherDelimiterText;

    OtherDelimiterKeyListener(CsvExportPanel panel, Text otherDelimiterText) {
        this.panel = panel;
        this.otherDelimiterText = otherDelimiterText;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        String text = otherDelimiterText.getText();
        if (text.isEmpty()) {
            return;
        }
        panel.source.getCsvOptions().delimiter = text.charAt(0);
        panel.applyOptions();
        panel.changeCallback.run();
    }
}
