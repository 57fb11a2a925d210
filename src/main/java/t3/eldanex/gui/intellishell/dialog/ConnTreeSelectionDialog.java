/*
 * Modal dialog that lets the user pick a connection or database from a connection tree.
 * createDialogArea builds a header and a ConnTreeViewer, handing it the connection of the initial
 * source when one was given. The tree's selection callback resolves the picked node into
 * selectedSource and enables OK only for a database or server source. After the dialog closes,
 * getSelectedSource returns the last node resolved from a single-item selection.
 */
package t3.eldanex.gui.intellishell.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ConnectionTreePanel;
import app.utils.connman.Connection2;
import t3.utils.export.node.DatabaseSource;
import t3.utils.export.node.ExportNode;
import t3.utils.export.node.ServerSource;
import t3.utils.export.source.SourceResolver;
import app.utils.gui.FontFactory;
import app.utils.gui.ThemeFont;
import t3.utils.gui.dialogs.ModalDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public class ConnTreeSelectionDialog extends ModalDialog {

  ConnectionTreePanel sourcePanel;
  ExportNode initialSource;
  /**
   * Null until a single-item selection is resolved; a later empty or multi-item selection leaves
   * it unchanged.
   */
  ExportNode selectedSource;
  Button okButton;
  Button cancelButton;

  /**
   * Creates the dialog.
   *
   * @param parent The parent shell
   * @param source the initial source, whose connection is shown in the tree
   */
  public ConnTreeSelectionDialog(Shell parent, ExportNode source) {
    super(parent, "ConnTreeSelection_", true);

    this.initialSource = source;
    setDialogSize(600, 516);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    okButton = createButton(parent, IDialogConstants.OK_ID, "OK", true);
    cancelButton =
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);

    // OK is disabled here only when nothing has been resolved yet; if the tree already reported a
    // selection before the buttons existed, OK keeps its default enabled state.
    if (null == selectedSource) {
      okButton.setEnabled(false);
    }
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("IntelliShell Script");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    // Both the shell and the parent get zero-margin layouts, so the header and content sit without
    // outer margins.
    getShell().setLayout(LayoutFactory.newLayout().setMargins(0, 0).build());
    parent.setLayout(LayoutFactory.newLayout().setMargins(0, 0).build());
    // Re-applies the shell configuration, which sets the title to "IntelliShell Script".
    configureShell(parent.getShell());
    createHeader(parent, "Choose the source connection or database",
                 "Select a connection or database that you would like the IntelliShell script to run on.");

    final Composite content = new Composite(parent, SWT.NONE);
    content.setLayout(LayoutFactory.newLayout().setPadding(15, 15, 0, 6).setSpacing(-1, 15).build());
    content.setLayoutData(
        GridDataBuilder.createGridData().setMargins(4, 4).grab(true, true).build());

    // The connection stays null when there is no initial source; otherwise it is looked up by the
    // source's connection id.
    Connection2 connection = null;
    if (null != initialSource) {
      connection =
          AppWindow.getInstance().getMongoDbApp().findConnection(initialSource.getConnectionId(), false);
    }
    // The tree's selection callback casts what it receives to IStructuredSelection and routes it
    // to onSelectionChanged.
    sourcePanel =
        new ConnTreeViewer(this, content, true, 16,
                           (sel -> onSelectionChanged((IStructuredSelection) sel)), connection);

    sourcePanel.initialize();

    return parent;
  }

  /**
   * Resolves a single selected tree item through SourceResolver and enables OK only for a
   * DatabaseSource or ServerSource. For example, one selected database enables OK, while one node
   * of any other type, or a null result, disables OK but is still stored. Zero or several selected
   * items disable OK and keep the previous selectedSource.
   */
  private void onSelectionChanged(IStructuredSelection sel) {
    if (sel.size() == 1) {
      selectedSource = SourceResolver.resolve(sel.iterator().next());
      // okButton is null until the button bar is created, so its state is only touched once it
      // exists; createButtonsForButtonBar then reads selectedSource instead.
      if (null != okButton) {
        if ((selectedSource instanceof DatabaseSource) || (selectedSource instanceof ServerSource)) {
          okButton.setEnabled(true);
        } else {
          okButton.setEnabled(false);
        }
      }
    } else {
      if (null != okButton) {
        okButton.setEnabled(false);
      }
    }
  }

  /**
   * Builds a two-level header: an outer padded composite holding an inner one with a title label
   * in the dialog title font and a CLabel description in the description font, both grabbing
   * horizontal space only.
   */
  protected Control createHeader(Composite parent, String headerText, String content) {
    Composite header = new Composite(parent, SWT.NONE);
    header.setLayout(
        LayoutFactory.newLayout().setNumColumns(1).setMargins(0, 0).setPadding(0, 0, 0, 9).setSpacing(0, 0).build());
    header.setLayoutData(GridDataBuilder.createGridDataBasic().setMargins(4, 4).grab(true, false).build());

    Composite head = new Composite(header, SWT.NONE);
    head.setLayout(LayoutFactory.newLayout().setNumColumns(1).setPadding(14, 14, 16, 15).setSpacing(0, 3).build());
    head.setLayoutData(GridDataBuilder.createGridDataBasic().setMargins(4, 4).grab(true, false).build());

    Label title = new Label(head, SWT.LEFT);
    title.setFont(FontFactory.getFont(ThemeFont.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
    title.setText(headerText);
    title.setLayoutData(GridDataBuilder.createGridDataBasic().grab(true, false).build());

    CLabel desc = new CLabel(head, SWT.NONE);
    desc.setFont(FontFactory.getFont(ThemeFont.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
    desc.setText(content);
    desc.setLayoutData(GridDataBuilder.createGridDataBasic().grab(true, false).build());

    // Relaying out after the labels get their fonts and text lets the header size itself to them.
    UiThread.relayout(header);
    return header;
  }

  // Public accessors //

  public ExportNode getSelectedSource() {
    // Null if no single item was ever selected; otherwise the last resolved node, which need not
    // be a database or server source.
    return selectedSource;
  }
}
