/*
 * On selection, opens a JSON input dialog seeded with the holder's current query text, formatted
 * with the code format from the app settings. The dialog's value is written back into the editor
 * only when open() returns Window.OK. Any other result leaves the editor as it was.
 */
package app.utils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.utils.code.editor.CodeFormatter;
import t3.utils.jsoneditor.JsonInputDialog;
import t3.utils.store.AppSettings;

class JsonEditorAction extends SelectionAdapter {
  
  final Composite parent;
  
  final QueryEditorHolder editorHolder;
  
  JsonEditorAction(QueryEditorHolder queryEditorHolder, Composite composite) {
    this.editorHolder = queryEditorHolder;
    this.parent = composite;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    final JsonInputDialog codeEditorDialog = new JsonInputDialog(parent.getShell(), 0, 0);
    codeEditorDialog.setTitle("Query JSON Editor");
    codeEditorDialog.setOkLabel(IDialogConstants.OK_LABEL);
    codeEditorDialog.setInitialValue(CodeFormatter.format(editorHolder.editor.getQueryText(),
        AppSettings.getInstance().getCodeFormat()));
    if (codeEditorDialog.open() == Window.OK) {
      final String newQuery = codeEditorDialog.getValue();
      this.editorHolder.editor.setText(newQuery);
    }
  }
}
