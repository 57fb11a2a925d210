/*
 * Builds the operations tab: a title row with a toolbar of five buttons above the window's shared
 * operation item, which is reparented into this panel or created for it. Selection listeners, an
 * operation-event listener and a cancel callback keep the buttons' enabled state in step with the
 * selected operation. saveState and the restoring constructor round-trip the tree weights and the
 * minimized flag under the same two keys. A dispose listener restores the navigator tree when the
 * panel goes away while the window stays open.
 */
package t3.utils.operations.ui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.OperatingSystem;
import app.utils.SavableTab;
import app.utils.SaveRequest;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import t3.utils.ar.tabs.TabContent;
import t3.utils.operations.Operation;

/**
 * This class implements the OperationsTab which shows the status and operations.
 */
public final class OperationsPanel extends TabContent implements SavableTab
{
  private static final String TAB_KEY = "OperationsTab";
  private AppWindow appWindow;
  /**
   * Only stored and handed back by saveState; nothing in this class reads its contents.
   */
  private List treeWeights;
  /**
   * Decides what the dispose listener does to the navigator, and is saved with the state.
   */
  private boolean wasMinimized;
  /**
   * Package-visible so that ClearFinishedListener can call focusGained on it directly.
   */
  FocusListener focusListener;
  /**
   * Both keys are shared by saveState and the restoring constructor, so renaming one breaks
   * restoring saved state.
   */
  private static final String TREE_WEIGHTS_KEY = "treeViewWeights";
  private static final String WAS_MINIMIZED_KEY = "wasMinimized";

  /**
   * Constructs the panel and then runs initialize, which the private constructor does not call
   * itself.
   */
  public static OperationsPanel create(Composite parent, AppWindow appWindow, List treeWeights, boolean wasMinimized)
  {
    OperationsPanel tab = new OperationsPanel(parent, appWindow, treeWeights, wasMinimized);
    tab.initialize();
    return tab;
  }

  /**
   * Rebuilds the panel from saved state, but unlike create it does not call initialize. The map
   * must hold a Boolean under wasMinimized, because a missing value throws NullPointerException
   * when it is unboxed.
   */
  OperationsPanel(SettingsMap map, TabContext context)
  {
        this((Composite)context.get("parent"),
            (AppWindow)context.get("appWindow"),
            (List)map.get(TREE_WEIGHTS_KEY),
            ((Boolean) map.get(WAS_MINIMIZED_KEY)).booleanValue());
  }

  @Override
  public void save(SaveRequest saveRequest)
  {
  }

  public final SettingsMap saveState()
  {
    SettingsMap map = new SettingsMap();
    map.put(TREE_WEIGHTS_KEY, treeWeights);
    // Autoboxed to Boolean, which is the type the restoring constructor casts back.
    map.put(WAS_MINIMIZED_KEY, this.wasMinimized);
    return map;
  }

  /**
   * Returns the same map as saveState, so the captured state is only the weights list and the
   * minimized flag.
   */
  @Override
  public AbstractQueryBuilder captureState()
  {
    return saveState();
  }

  /**
   * Applies the window's default flags to this panel's shell.
   */
  protected void layoutWindow()
  {
    appWindow.applyDefaultFlags(getShell());
  }

  private OperationsPanel(Composite parent, AppWindow appWindow, List treeWeights, boolean wasMinimized)
  {
    super(parent, SWT.NONE);
    this.appWindow = appWindow;
    this.treeWeights = treeWeights;
    this.wasMinimized = wasMinimized;
    focusListener = new PanelFocusListener(this, appWindow);
    // One column: the title row on top, with the operation item below it taking the remaining
    // space.
    setLayout(LayoutFactory.create().columns(1).build());
    Composite top = new Composite(this, SWT.NONE);
    top.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    top.setLayout(LayoutFactory.create().columns(2).equalWidth(false).spacing(3, 1).margins(0, 0, 1, 2).build());
    Label title=new Label(top, SWT.NONE);
    title.setBackground(top.getBackground());

    title.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    ToolBar bar = WidgetFactory.TOOL_BAR.create(top);
    bar.setBackground(top.getBackground());
    bar.addFocusListener(focusListener);

    ToolItem cancelItem=new ToolItem(bar, SWT.PUSH);
        cancelItem.setToolTipText("Cancel operation");
    cancelItem.setImage(IconManager.getIcon(IconKey.Cancel));
    cancelItem.setEnabled(false);
    cancelItem.addSelectionListener(new CancelOperationListener(this, appWindow));

        ToolItem showLogItem=new ToolItem(bar, SWT.PUSH);
        showLogItem.setToolTipText("Show status log");
    showLogItem.setImage(IconManager.getIcon(IconKey.ShowStatusLog));
    showLogItem.setEnabled(false);
    showLogItem.addSelectionListener(new ShowStatusLogListener(this, appWindow));

        ToolItem openItem=new ToolItem(bar, SWT.PUSH);
    openItem.setToolTipText(OperatingSystem.isMac()?"Reveal in Finder":"Open in File Explorer");
    openItem.setImage(IconManager.getIcon(IconKey.FilePicker));
    openItem.setEnabled(false);
    openItem.addSelectionListener(new OpenFolderListener(this, appWindow));

        ToolItem removeItem=new ToolItem(bar, SWT.PUSH);
        removeItem.setToolTipText("Remove one finished operation");
    removeItem.setImage(IconManager.getIcon(IconKey.Broom));
    removeItem.setEnabled(false);
    removeItem.addSelectionListener(new RemoveFinishedListener(this, appWindow, cancelItem, showLogItem, openItem, removeItem));

        ToolItem removeAllItem=new ToolItem(bar, SWT.PUSH);
    removeAllItem.setImage(IconManager.getIcon(IconKey.BroomMultiple));
    removeAllItem.setToolTipText("Remove all finished operations");
        // Remove all starts enabled only when the window already has a non-empty operation item.
        // The other four buttons start disabled until a selection or an operation event turns them
        // on.
        removeAllItem.setEnabled(appWindow.getPreferences() != null && !appWindow.getPreferences().isEmpty());
        removeAllItem.addSelectionListener(new ClearFinishedListener(this, appWindow));

    // Get the operation item from AppWindow
    OperationItem finalOperationItem = appWindow.getPreferences();

    // If there is none yet, create one in this panel
    if (finalOperationItem == null) {

      // When the window has no operation item yet, the operations view creates one with this panel
      // as its parent. An existing item is moved here by the setParent call that follows.
      finalOperationItem = appWindow.getTreeView().getOperationsView().createOperationItem(this);
    }

    // Reparent the item to be in the correct panel
    finalOperationItem.setParent(this);

    finalOperationItem.setLayoutData(GridDataBuilder.createDefault().grab(true, true).build());
    finalOperationItem.addFocusListener(focusListener);
    // Recomputes the four per-selection buttons each time a row is selected in the item.
    finalOperationItem.addSelectionListener(new UpdateToolStateListener(this, openItem, showLogItem, cancelItem, removeItem, appWindow));

    // ToolItemStateUpdater's parameters are positional, and here removeAllItem fills its first
    // slot. As a result a finished operation enables Remove all, and clearing the finished
    // operations disables remove, remove all, open and show log but leaves cancel untouched.
    appWindow.getViewerState().addListener(new ToolItemStateUpdater(this, removeAllItem, removeItem, openItem, showLogItem));

    appWindow.getTreeView().refreshOperations();

    // Runs only when the panel is disposed while the window stays open. It detaches this panel's
    // focus listener from the shared item and shows the navigator tree again.
    addDisposeListener(e ->
    {
      // When we are closing the window, do nothing.
      if (!appWindow.isClosing())
      {
        appWindow.getPreferences().removeFocusListener(focusListener);
        appWindow.getTreeView().setTreeVisible(true);

        // On Mac the navigator reload is deferred with runLater. Elsewhere a panel that was
        // minimized reloads the navigator, and one that was not simply makes the tree visible.
        if (OperatingSystem.isMac())
        {
          UiThread.runLater(() -> {
            appWindow.reloadNavigator();
            if (!wasMinimized)
              appWindow.getTreeView().setTreeVisible(true);
          });
        }
        else
          if (wasMinimized)
            appWindow.reloadNavigator();
          else
            appWindow.getTreeView().setTreeVisible(true);
      }
    });

    // The disposed check comes first, so a callback that arrives after the toolbar is gone does
    // nothing. The enable change itself is posted to the UI thread.
    finalOperationItem.addCancelCallback(() -> {
      if (UiThread.isDisposed(cancelItem))
        return;
      UiThread.runOnUiThread(()->{
        cancelItem.setEnabled(false);
      });
    });

    // finalOperationItem is reassigned above, so it cannot be captured by a lambda; this
    // effectively final copy can.
    final OperationItem currentItem = finalOperationItem;
    finalOperationItem.addSelectionChangedListener(e ->
    {
      // An empty selection disables the four per-selection buttons, each checked for disposal on
      // its own; Remove all is left as it is.
      if (currentItem.getSelectedNode() == null)
      {
        if (!UiThread.isDisposed(cancelItem)) cancelItem.setEnabled(false);
        if (!UiThread.isDisposed(showLogItem)) showLogItem.setEnabled(false);
        if (!UiThread.isDisposed(openItem)) openItem.setEnabled(false);
        if (!UiThread.isDisposed(removeItem)) removeItem.setEnabled(false);
      }
    });

    // Marks the operations tab as active in the tree view once the panel is fully wired.
    appWindow.getTreeView().setOperationsTabActive(true);
  }

  /**
   * The tab always reports that it cannot be closed.
   */
  @Override
  public boolean canClose()
  {
    return false;
  }

  /**
   * Delegates to the window's operation item, which UpdateToolStateListener uses to decide whether
   * Show log is enabled.
   */
  final boolean canRemove(Operation item)
  {
    return appWindow.getPreferences().canRemove(item);
  }

}
