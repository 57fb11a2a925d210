/*
 * Gives FieldPickerDialog entries their text: a DocumentField shows its name escaped by
 * CsvEscaper, and any other object, including null, shows an empty string.
 */
package t3.utils.gui.dialogs;

import app.utils.docsview.TypeImageLabelProvider;
import app.utils.document.DocumentField;
import app.utils.CsvEscaper;

class DocumentLabelProvider extends TypeImageLabelProvider {
    final FieldPickerDialog owner;

    DocumentLabelProvider(FieldPickerDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public String getText(Object object) {
        if (object == null) {
            return "";
        }

        if (object instanceof DocumentField) {
            return CsvEscaper.INSTANCE.escape(((DocumentField) object).getName());
        }

        return "";
    }
}
