/*
 * Lets the user pick a font: on selection it opens a font dialog on the parent's shell, seeded
 * with the editor's current fontData, and if a font is chosen it stores the choice and applies it
 * to the editor's preview.
 */
package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FontDialog;

class FontChooserListener extends SelectionAdapter {

    final Composite parentComposite;
    final AppearancePage editor;

    FontChooserListener(AppearancePage editor, Composite parentComposite) {
        super();
        this.editor = editor;
        this.parentComposite = parentComposite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        FontDialog dialog = new FontDialog(parentComposite.getShell());

        dialog.setFontList(new FontData[] {
                editor.fontData
        });
        FontData data = dialog.open();
        // A null result means the dialog was cancelled, so the editor's font stays as it was.
        if (data != null) {
            editor.fontData = data;
            editor.applyFont(editor.fontData, editor.fontPreview);
        }
    }
}
