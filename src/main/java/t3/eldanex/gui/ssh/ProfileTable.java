/*
 * Table widget that lists SSH profiles as name, assigned connection count and last-modified time,
 * plus static helpers that build those rows from a CredentialService. Rows are ValueTriples built
 * by buildRows, either for every stored name or only for the names a search term matches.
 * setProfiles replaces the table's contents with them and leaves nothing selected. Selection is
 * read and set by the name in the first column, and a row counts as selected only if that name is
 * non-empty.
 */
package t3.eldanex.gui.ssh;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import t3.eldanex.gui.ssh.store.CredentialService;
import t3.eldanex.gui.credential.SshCredential;
import app.utils.ValueTriple;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import app.utils.connman.ConnectionConfig;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

public class ProfileTable extends Composite {
  private final Table table;
  /**
   * Icon shown on every row.
   */
  private final Image users = IconManager.getIcon(IconKey.UserColor);

  public ProfileTable(final Composite parent, final int width, final int height) {
    super(parent, SWT.NONE);
    // Fills and grabs space in both directions, with width and height used as size hints.
    setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.FILL).grab(true, true).size(width, height).build());
    table = WidgetFactory.TABLE.create(this);
    final var nameColumn = new TableColumn(table, SWT.NONE);
    nameColumn.setText("Profile Name");
    final var countColumn = new TableColumn(table, SWT.NONE);
    countColumn.setText("Connections Assigned");
    final var lastModifiedColumn = new TableColumn(table, SWT.NONE);
    lastModifiedColumn.setText("Last Modified");

    // Equal weights of 1 give each of the three columns a third of the table's width.
    final var autoLayout = new TableColumnLayout();
    autoLayout.setColumnData(nameColumn, new ColumnWeightData(1));
    autoLayout.setColumnData(countColumn, new ColumnWeightData(1));
    autoLayout.setColumnData(lastModifiedColumn, new ColumnWeightData(1));
    setLayout(autoLayout);
  }

  /**
   * Builds one row per name from the name's connection count and the stored credential's
   * last-modified time; rows keep the order of the given collection.
   */
  private static List buildRows(final CredentialService credentialStore, Collection profileNames) {
    List credentialInfos = new ArrayList<>();
    for(String credentialName : (Collection<String>)profileNames) {
      Integer assignedConnectionsCount = credentialStore.countConnections(credentialName);
      SshCredential profile = (SshCredential)credentialStore.get(credentialName);
      credentialInfos.add(new ValueTriple(credentialName, assignedConnectionsCount, profile.getLastModified()));
    }
    return credentialInfos;
  }

  public static List allRows(CredentialService credentialStore) {
    return buildRows(credentialStore, credentialStore.keySet());
  }

  public static List matchingRows(CredentialService credentialStore, String term) {
    return buildRows(credentialStore, credentialStore.searchCredentials(term));
  }

  /**
   * Replaces all rows and does nothing once the table is disposed. Counts are shown through
   * String.valueOf and timestamps through ConnectionConfig.formatTimestamp.
   */
  public void setProfiles(final List credentialTuples) {
    if(UiThread.isDisposed(table)) {
      return;
    }
    table.removeAll();
    for(final ValueTriple tuple : (List<ValueTriple>)credentialTuples) {
      String name = (String)tuple.first;
      String connectionCount = String.valueOf(tuple.second);
      String lastModified = ConnectionConfig.formatTimestamp((Instant)tuple.third);
      addRow(name, connectionCount, lastModified);
    }
    // Ends with no row selected, so anything that depends on the selection sees none until the
    // user picks a row or selectByName runs.
    table.deselectAll();
  }

  private void addRow(final String credentialName, final String assignment, final String lastModified) {
    final var row = new TableItem(table, SWT.NONE);
    row.setText(new String[] {credentialName, assignment, lastModified});
    row.setImage(users);
  }

  /**
   * Returns the first-column text of the first selected row, or null whenever hasSelection is
   * false, which includes a selected row with an empty name.
   */
  public String getSelectedName() {
    return !hasSelection() ?
        null :
        table.getSelection()[0].getText();
  }

  public Table getTable() {
    return table;
  }

  public boolean hasSelection() {
    // TableItem.getText() returns the first column, so a selected row whose profile name is empty
    // does not count as a selection.
    return table.getSelectionCount() > 0 && !table.getSelection()[0].getText().isEmpty();
  }

  /**
   * Selects the first row whose name equals selectedName exactly. With no match, the earlier
   * deselectAll leaves nothing selected; for example, typing "we" clears a selection of "web".
   */
  public void selectByName(final String selectedName) {
    if(UiThread.isDisposed(table)) {
      return;
    }
    table.deselectAll();
    final var items = table.getItems();
    for(int i = 0; i < items.length; i++) {
      if(items[i].getText().equals(selectedName)) {
        table.select(i);
        break;
      }
    }
  }
}
