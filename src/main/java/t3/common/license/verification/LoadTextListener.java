/*
 * On selection, reads text through ExportOptionsController and, when the result is non-null,
 * replaces the content of the Text widget; a null result leaves the widget unchanged.
 */
package t3.common.license.verification;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.ExportOptionsController;

class LoadTextListener extends SelectionAdapter {

    final FieldSpecList specList;
    final Text text;

    LoadTextListener(FieldSpecList specList, Text text) {
        this.specList = specList;
        this.text = text;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        String content = ExportOptionsController.getInstance().readText();
        if (content != null) {
            text.setText(content);
        }
    }
}
