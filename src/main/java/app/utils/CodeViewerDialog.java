/*
 * Shows text in a code editor inside a dialog. The caller stores the text with setText before the
 * dialog opens. createDialogArea then builds the editor from the stored format and flags and fills
 * it with that text, run through a formatter set up from the app settings. The button bar always
 * has a Close button, and it adds an OK button wired to OkButtonListener unless bit 0 of the flags
 * is set.
 */
package app.utils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.editor.CodeFormat;
import t3.utils.editor.code.CodeEditor;
import t3.utils.code.editor.CodeFormatter;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.store.AppSettings;
import t3.utils.swt.GridDataBuilder;

public class CodeViewerDialog extends BaseDialog
{

  CodeEditor codeViewer;
  
  private CodeFormat format;
  
  private int flags;
  
  private boolean showOkButton;
  
  String text = "";
  
  public CodeViewerDialog(Shell shell, CodeFormat format, int flags) {
    super(shell);
    this.flags = flags;
    this.format = format;
    // The OK button is shown only while bit 0 of the flags is clear
    showOkButton = ((flags & 1) != 1);
  }
  
  @Override
  protected Control createDialogArea(Composite parent)
  {
    final Composite composite = (Composite) super.createDialogArea(parent);
    setTitle("Code Viewer");
    codeViewer = new CodeEditor(composite, 0, format, flags);
    codeViewer
        .setLayoutData(GridDataBuilder.create().margins(4, 4).grab(true, true).hint(600, 400).build());

    CodeFormatter formatter = new CodeFormatter(AppSettings.getInstance().getCodeFormat());

    // The stored text is read only here, so a setText call made after the dialog area exists does
    // not change what the editor shows.
    codeViewer.setText(formatter.format(text));
    
    return composite;
  }
  
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, 0, IDialogConstants.CLOSE_LABEL, false);

    if (showOkButton) {
      createButton(parent, 1, IDialogConstants.OK_LABEL, true)
          .addSelectionListener(new OkButtonListener(this));
    }
  }
  
  public void setText(String text)
  {
    this.text = text;
  }
  
  /**
   * Returns the stored field, which this class itself changes only in setText.
   */
  public String getText() {
    return this.text;
  }
}
