/*
 * Connection tree panel for ConnTreeSelectionDialog that passes every construction argument to
 * ConnectionTreePanel and keeps the owning dialog; selection changes go straight to the
 * superclass.
 */
package t3.eldanex.gui.intellishell.dialog;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.ConnectionTreePanel;
import app.utils.connman.Connection2;

class ConnTreeViewer extends ConnectionTreePanel {

  final ConnTreeSelectionDialog dialog;

  ConnTreeViewer(ConnTreeSelectionDialog owner, Composite parent, boolean show, int style,
                 Consumer selectionHandler, Connection2 connections) {

    super(parent, show, style, selectionHandler, connections);
    this.dialog = owner;
  }

  @Override
  public void onSelectionChanged() {
    super.onSelectionChanged();
  }


}
