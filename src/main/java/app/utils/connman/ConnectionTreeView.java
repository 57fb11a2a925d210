/*
 * Abstract tree view of connection rows. The constructor builds the name, server and security
 * columns, plus last-connected, last-modified and last-modified-by columns unless compact mode is
 * on; the shortcut column is created on demand. Sort column and direction live in the shared
 * ConnectionComparator: they are loaded from AppSettings while the columns are built and written
 * back by saveSortState. Double-click, plain-character keys, the remove command and selection
 * changes are forwarded to callbacks that callers install. Subclasses supply resolveNode, which
 * getSelectedNode uses to map a selected ConnectionRoot to a config.
 */
package app.utils.connman;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import app.eldanex.gui.AppWindow;
import app.resource.ConnectionContext;
import app.resource.ConnectionModel;
import sharing.invitations.FolderResource;
import app.explorer.tree.ConnectionRoot;
import app.explorer.tree.ConnectionRow;
import app.explorer.tree.TreeNode;
import app.explorer.tree.TreeViewBase;
import app.utils.FeatureFlags;
import app.utils.OperatingSystem;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.store.AppSettings;
import t3.utils.swt.WidgetFactory;

public abstract class ConnectionTreeView
    extends TreeViewBase
{
  /**
   * When true, the shortcut column is created while the columns are built, so a persisted shortcut
   * sort can show its indicator.
   */
  private final boolean persistLayout;
  /**
   * Compact mode drops the last-connected, last-modified and last-modified-by columns and widens
   * the three remaining ones.
   */
  private final boolean compact;
  /**
   * Its sortColumn and sortDirection are read by buildColumns and written by loadSortState, the
   * sort listeners and disposeShortcutColumn.
   */
  protected ConnectionComparator sorter;
  /**
   * Optional; while it is null, getForeground returns the colour it was given.
   */
  private ForegroundProvider colorProvider;
  ItemFilter filter;
  private Composite container;
  private Consumer selectionHandler;
  private Runnable doubleClickAction;
  private Runnable deleteAction;
  Consumer itemHandler;
  /**
   * Null until ensureShortcutColumn first runs. It can be disposed and later recreated.
   */
  private TreeColumn shortcutColumn;

  public ConnectionTreeView(final Composite parent, final boolean persistLayoutIn, final ConnectionContext context)
  {
    this(parent, persistLayoutIn, context, false);
  }

  public ConnectionTreeView(final Composite parent, final boolean persistLayoutIn, final ConnectionContext context,
      final boolean compactIn)
  {
    super(AppWindow.getInstance(), parent,
        OperatingSystem.isWindows() ? WidgetFactory.TREE_STYLE_WINDOWS : WidgetFactory.TREE_STYLE_DEFAULT, context,
        false);
    // These fields are assigned before buildColumns, because it reads both of them.
    compact = compactIn;
    persistLayout = persistLayoutIn;
    buildColumns();
    setFilter(refresher);
    tree.addListener(SWT.Selection, event -> notifySelectionChanged());
  }

  @Override
  protected Composite createContainer(final Composite parent)
  {
    // Kept so that getShortcutColumn can later fetch the TreeColumnLayout that buildColumns
    // installs on it.
    container = new Composite(parent, SWT.NONE);
    container.setLayoutData(t3.utils.swt.GridDataBuilder.create().grab(true, true).build());
    return container;
  }

  @Override
  protected void configureTree(final Tree tree, final ShortcutTable shortcuts)
  {
    super.configureTree(tree, shortcuts);
    // Typing a plain character runs the same action as a double-click.
    shortcuts.bind(ShortcutSupport.plainCharMatcher()).onTrigger(this::fireDoubleClick);
    shortcuts.bindCommand(ActionId.GENERAL_REMOVE_ITEM).onTrigger(this::fireDelete);
  }

  @Override
  protected void createContextMenu(final Tree tree)
  {
    final Menu menu = new Menu(tree);
    tree.setMenu(menu);
    menu.addMenuListener(new MenuShownListener(this, menu));
  }

  @Override
  protected void addDoubleClickHandler()
  {
    tree.addMouseListener(MouseListener.mouseDoubleClickAdapter(event -> fireDoubleClick()));
  }

  public void setDoubleClickAction(final Runnable action)
  {
    doubleClickAction = action;
  }

  private void fireDoubleClick()
  {
    if (doubleClickAction != null)
      doubleClickAction.run();
  }

  public void setDeleteAction(final Runnable action)
  {
    deleteAction = action;
  }

  private void fireDelete()
  {
    if (deleteAction != null)
      deleteAction.run();
  }

  public void setItemHandler(final Consumer handler)
  {
    itemHandler = handler;
  }

  /**
   * If the tree is sorted by the shortcut column, the sorter is reset and the reset state is
   * stored before disposal, so the persisted sort no longer names the removed column.
   */
  public void disposeShortcutColumn()
  {
    if (tree.getSortColumn() == shortcutColumn)
    {
      sorter.reset();
      tree.setSortColumn(null);
      viewer.refresh();
      saveSortState();
    }
    shortcutColumn.dispose();
  }

  public TreeColumn getShortcutColumn()
  {
    // The cast relies on buildColumns having set a TreeColumnLayout, which the constructor
    // guarantees.
    return ensureShortcutColumn((TreeColumnLayout) container.getLayout());
  }

  private TreeColumn ensureShortcutColumn(final TreeColumnLayout layout)
  {
    // Returns the live column if there is one, so repeated calls never add a second shortcut
    // column.
    if (!t3.utils.swt.UiThread.isNullOrDisposed(shortcutColumn))
    {
      return shortcutColumn;
    }
    shortcutColumn = new TreeColumn(tree, SWT.NONE);
    shortcutColumn.setText("Shortcut");
    layout.setColumnData(shortcutColumn, new ColumnPixelData(110));
    setLabelProvider(new TreeViewerColumn(viewer, shortcutColumn),
        new ColumnTextProvider(this, ConnectionRow::getShortcutText));
    bindSortColumn(shortcutColumn, ConnectionColumn.QUICK_CONNECT_SHORTCUT);
    shortcutColumn.setWidth(100);
    return shortcutColumn;
  }

  protected void buildColumns()
  {
    final TreeColumnLayout layout = new TreeColumnLayout();

    // TreeColumns
    final TreeColumn nameColumn = new TreeColumn(tree, SWT.NONE);
    nameColumn.setText("Name");
    final TreeColumn serverColumn = new TreeColumn(tree, SWT.NONE);
    serverColumn.setText("DB Server");
    final TreeColumn securityColumn = new TreeColumn(tree, SWT.NONE);
    securityColumn.setText("Security");
    // Optional columns stay null in compact mode; every later step checks for null or passes them
    // to setLabelProvider, which skips null.
    TreeColumn lastConnectedColumn = null;
    if (!compact)
    {
      lastConnectedColumn = new TreeColumn(tree, SWT.NONE);
      lastConnectedColumn.setText("Last connected");
    }
    TreeColumn lastModifiedColumn = null;
    if (!compact)
    {
      lastModifiedColumn = new TreeColumn(tree, SWT.NONE);
      lastModifiedColumn.setText("Last modified");
    }
    TreeColumn lastModifiedByColumn = null;
    // Last modified by needs both the team-sharing flag and non-compact mode.
    if (FeatureFlags.TEAM_SHARING.isEnabled() && !compact)
    {
      lastModifiedByColumn = new TreeColumn(tree, SWT.NONE);
      lastModifiedByColumn.setText("Last modified by");
    }

    // Compact widths total 232+165+173=570 pixels; full mode uses 165+110+200=475 plus 110 for
    // each optional column.
    layout.setColumnData(nameColumn, new ColumnPixelData(compact ? 232 : 165));
    layout.setColumnData(serverColumn, new ColumnPixelData(compact ? 165 : 110));
    layout.setColumnData(securityColumn, new ColumnPixelData(compact ? 173 : 200));

    if (lastConnectedColumn != null)
    {
      layout.setColumnData(lastConnectedColumn, new ColumnPixelData(110));
    }
    if (lastModifiedColumn != null)
    {
      layout.setColumnData(lastModifiedColumn, new ColumnPixelData(110));
    }
    if (lastModifiedByColumn != null)
    {
      layout.setColumnData(lastModifiedByColumn, new ColumnPixelData(110));
    }

    // LabelProviders
    final TreeViewerColumn nameViewerColumn = new TreeViewerColumn(viewer, nameColumn);
    final TreeViewerColumn serverViewerColumn = new TreeViewerColumn(viewer, serverColumn);
    final TreeViewerColumn securityViewerColumn = new TreeViewerColumn(viewer, securityColumn);
    final TreeViewerColumn lastConnectedViewerColumn = (lastConnectedColumn != null
        ? new TreeViewerColumn(viewer, lastConnectedColumn) : null);
    final TreeViewerColumn lastModifiedViewerColumn = (lastModifiedColumn != null
        ? new TreeViewerColumn(viewer, lastModifiedColumn) : null);
    final TreeViewerColumn lastModifiedByViewerColumn = (lastModifiedByColumn != null
        ? new TreeViewerColumn(viewer, lastModifiedByColumn) : null);

    setDefaultLabelProvider(nameViewerColumn);
    setLabelProvider(serverViewerColumn, new ColumnTextProvider(this, ConnectionRow::getServerText));
    setLabelProvider(securityViewerColumn, new IconAwareLabelProvider(this, ConnectionRow::getSecurityText));
    setLabelProvider(lastConnectedViewerColumn, new ColumnTextProvider(this, ConnectionRow::getLastConnectedText));
    setLabelProvider(lastModifiedViewerColumn, new ColumnTextProvider(this, ConnectionRow::getLastModifiedText));
    setLabelProvider(lastModifiedByViewerColumn, new ColumnTextProvider(this, ConnectionRow::getLastModifiedByText));

    // Sorter
    sorter = new ConnectionComparator();
    bindSortColumn(nameColumn, ConnectionColumn.NAME);
    bindSortColumn(serverColumn, ConnectionColumn.SERVER);
    bindSortColumn(securityColumn, ConnectionColumn.SECURITY);
    if (lastConnectedColumn != null)
    {
      bindSortColumn(lastConnectedColumn, ConnectionColumn.LAST_ACCESSED);
    }
    viewer.setComparator(sorter);

    // The persisted sort must be loaded before the switch below, so the header indicator matches
    // the restored column.
    loadSortState();

    // The shortcut column is created before the switch so that QUICK_CONNECT_SHORTCUT can find it.
    // Without persistLayout, or for LAST_ACCESSED in compact mode, the matching column is null and
    // no sort column is shown.
    if (persistLayout)
    {
      ensureShortcutColumn(layout);
    }

    // Finish sorting w/ loaded settings
    switch (sorter.sortColumn)
    {
      case NAME:
        tree.setSortColumn(nameColumn);
        break;
      case SERVER:
        tree.setSortColumn(serverColumn);
        break;
      case SECURITY:
        tree.setSortColumn(securityColumn);
        break;
      case LAST_ACCESSED:
        tree.setSortColumn(lastConnectedColumn);
        break;
      case QUICK_CONNECT_SHORTCUT:
        tree.setSortColumn(shortcutColumn);
        break;
      default:
        break;
    }

    ColumnViewerToolTipSupport.enableFor(viewer);
    tree.setSortDirection(sorter.sortDirection);

    // The layout is installed last, after every column has its column data.
    container.setLayout(layout);
  }

  private void setDefaultLabelProvider(
      final TreeViewerColumn column)
  {
    setLabelProvider(column, new ConnectionTreeLabelProvider(this));
  }

  private void setLabelProvider(final TreeViewerColumn column, final ColumnTextProvider provider)
  {
    // Skipping a null column lets buildColumns pass optional columns through unconditionally.
    if (column == null)
      return;
    column.setLabelProvider(t3.utils.swt.UiThread.wrap(provider));
  }

  protected void bindSortColumn(final TreeColumn column, final ConnectionColumn type)
  {
    column.addSelectionListener(new ColumnSortListener(this, type, column));
  }

  /**
   * Starts from the sorter's current values. A null or unknown stored name makes valueOf throw,
   * which keeps both the column and the direction, even if a nonzero direction is stored. A stored
   * direction of 0 counts as unset. For example, name SERVER with direction 0 gives column SERVER
   * with the old direction.
   */
  private void loadSortState()
  {
    ConnectionColumn col = sorter.sortColumn;
    int dir = sorter.sortDirection;

    final AppSettings settings = AppSettings.getInstance();
    final String name = settings.getSortColumnName();
    final int value = settings.getSortDirection();
    try
    {
      col = ConnectionColumn.valueOf(name);
      if (value != 0)
      {
        dir = value;
      }
    }
    catch (final IllegalArgumentException | NullPointerException e)
    {
      // ignore
    }

    sorter.sortColumn = col;
    sorter.sortDirection = dir;
  }

  public void saveSortState()
  {
    final AppSettings settings = AppSettings.getInstance();
    // The enum constant name is stored, which is the form loadSortState parses back with valueOf.
    settings.setSortColumnName(sorter.sortColumn.name());
    settings.setSortDirection(sorter.getSortDirection());
    settings.store();
  }

  public void setSelectionHandler(final Consumer handler)
  {
    selectionHandler = handler;
  }

  protected void notifySelectionChanged()
  {
    // Passes true when at least one item is selected and false when none is.
    selectionHandler.accept(tree.getSelectionCount() > 0);
  }

  public final Tree getTree()
  {
    return tree;
  }

  public final TreeViewer getViewer()
  {
    return viewer;
  }

  public void setColorProvider(final ForegroundProvider provider)
  {
    colorProvider = provider;
  }

  public void setFilter(final ItemFilter filterIn)
  {
    filter = filterIn;
  }

  @Override
  public void refresh()
  {
    // Refreshing after disposal is skipped instead of touching dead widgets.
    if (isDisposed() || viewer == null || tree.isDisposed())
    {
      return;
    }
    refresher.refreshNow();
  }

  /**
   * A custom colour applies only when a provider is set and the element is a ConnectionRow whose
   * resource is a ConnectionModel; otherwise the foreground passed in is returned unchanged.
   */
  protected Color getForeground(final Object element, final Color foreground)
  {
    if (element instanceof ConnectionRow)
    {
      final ConnectionRow item = (ConnectionRow) element;

      if (colorProvider != null)
      {
        final FolderResource resource = item.getResource();
        if (resource instanceof ConnectionModel)
        {
          final ConnectionModel cfg = (ConnectionModel) resource;
          return colorProvider.getForeground(cfg, foreground);
        }
      }
    }
    return foreground;
  }

  /**
   * Apply column widths to columns.
   * 
   * @param columnWidths column name to width value
   */
  public void applyColumnWidths(final Map columnWidths)
  {
    // An empty map returns early, and so does a null or disposed tree.
    if (columnWidths.isEmpty())
    {
      return;
    }
    if (t3.utils.swt.UiThread.isNullOrDisposed(tree))
    {
      return;
    }

    for (final TreeColumn column : tree.getColumns())
    {
      applyColumnWidth(columnWidths, column);
    }
  }

  public void applyColumnWidth(final Map columnWidths, final TreeColumn column)
  {
    // Widths are keyed by header text, so a saved width only matches while the header label stays
    // the same. Columns missing from the map keep their width, and a value that is not an Integer
    // throws ClassCastException.
    final Integer width = (Integer) columnWidths.get(column.getText());
    if (width != null)
    {
      column.setWidth(width);
    }
  }

  public TreeColumn[] getColumns()
  {
    if (t3.utils.swt.UiThread.isNullOrDisposed(tree))
    {
      // Callers get an empty array rather than an exception once the tree is gone.
      return new TreeColumn[0];
    }
    return tree.getColumns();
  }

  public TreeItem[] getSelectedItems()
  {
    return tree.getSelection();
  }

  public TreeNode getSelectedElement()
  {
    // Only the first selected element is considered; anything that is not a TreeNode yields null.
    final Object selectedElement = ((IStructuredSelection) viewer.getStructuredSelection()).getFirstElement();
    return (selectedElement instanceof TreeNode ? (TreeNode) selectedElement : null);
  }

  public abstract ConnectionConfig resolveNode(final ConnectionRoot node);

  public ConnectionConfig getSelectedNode()
  {
    final IStructuredSelection selection = viewer.getStructuredSelection();
    final Object selectedItem = selection.getFirstElement();
    if (selectedItem instanceof ConnectionRow)
    {
      // join blocks the calling thread until the row's config future completes, and throws
      // CompletionException if that future failed.
      return (ConnectionConfig) ((ConnectionRow) selectedItem).fetchConfig().join();
    }
    final Object selectedValue = selection.getFirstElement();
    // Root nodes are resolved by the subclass. Anything else, including an empty selection, gives
    // null.
    if (selectedValue instanceof ConnectionRoot)
    {
      return resolveNode((ConnectionRoot) selectedValue);
    }
    return null;
  }

  public final List getSelectedValues()
  {
    // Joins each selected row's config future in selection order. Selected items that are not
    // ConnectionRows are dropped, and toList returns an unmodifiable list.
    return streamSelectedItems().map(ConnectionRow::fetchConfig).map(CompletableFuture::join).toList();
  }

  public final Stream<ConnectionRow> streamSelectedItems()
  {
    // Reads the data attached to the selected TreeItems, not the viewer's structured selection,
    // and keeps only ConnectionRow instances.
    return Arrays.stream(tree.getSelection()).map(Widget::getData).filter(ConnectionRow.class::isInstance)
        .map(ConnectionRow.class::cast);
  }
}
