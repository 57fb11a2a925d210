package t3.utils.ar.tabs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.UUID;
import java.util.stream.Collectors;

import com.google.common.eventbus.EventBus;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Level;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ContentFactory;
import app.utils.OperatingSystem;
import app.utils.Predicates;
import app.utils.StateMap;
import app.utils.Tab;
import app.utils.TabActions;
import app.utils.TabFolderListener;
import app.utils.gui.ColorUtils;
import app.utils.gui.Releasable;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.state.ActionCallback;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.StateStore;
import t3.utils.state.TabContext;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutTableHolder;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.SplitPane;
import t3.utils.swt.UiThread;

/**
 * The EditorContainer class is responsible for managing the tab folders. It also holds the factories
 * that will be applied to each new folder
 */
public abstract class EditorContainer {

	private static final boolean RR = true;
	private static HashMap containers = new HashMap<Shell, EditorContainer>();
	private final Composite root;
	private List<SplitPane> sashes = new ArrayList<>();
	final List<TabFolder> folders = new ArrayList<>();
	private final TabDragListener dragListener = new TabDragListener(this);
	private ContentTabItem activeTab = null;
	private SplitPane mainSash;
	@Deprecated
	final List<ContentTabItem> deprecatedTabs = new ArrayList<>();
	private final Consumer<TabFolder> folderInitializer;

	// restore progress overlay (see finishRestore())
	private Composite stackHost = null;
	private StackLayout stack = null;
	Label restoreLabel ;
	ProgressBar progressBar ;
	private java.util.Timer restoreTimer;
	static boolean restoreFlag = false;
	private boolean restoreAborted;

	protected EditorContainer(Composite stackArea, Consumer<TabFolder> folderInitializer) {

		this.folderInitializer = folderInitializer;
		AbstractQueryBuilder state = ActionCallback.currentState();
		// The restore overlay and stack are built only for the two listed composite types. In
		// every other case stackHost stays null, and finishRestore and getContentHost fall back to
		// root.
		if (state == null || 
				(!state.getType().equals("PrimaryDTabFolderComposite") && 
				 !state.getType().equals("UndockedDTabFolderComposite"))) {
			root = new Composite(stackArea, SWT.NONE);
		} else {
			// we need a stack
			stackHost = new Composite(stackArea, SWT.NONE);
			stackHost.setLayoutData(GridDataBuilder.swtDefaults()
					.align(SWT.FILL, SWT.FILL)
					.span(1, 1)
					.grab(true, true)
					.create());
			stack = new StackLayout();
			stackHost.setLayout(stack);
			root = new Composite(stackHost, SWT.NONE);
			ShortcutTableHolder.INSTANCE.getShortcutTable().forAction(ActionId.SESSION_RESTORE_CANCEL)
				.enabledWhen(() -> !restoreAborted)
				.onTrigger(() -> {
					// abort it
					abortRestore();
				});
			
			Composite overlay = createRestoreOverlay(stackHost);
			// The overlay is shown on top first; finishRestore later swaps root to the top.
			stack.topControl = overlay;
			
			restoreTimer = new java.util.Timer("Restoration Progress Timer", true);
			// The timer thread is a daemon, so it does not keep the JVM alive. It starts after 100
			// ms and fires every 50 ms until it is cancelled.
			restoreTimer.scheduleAtFixedRate(new TabRestoreTask(this, overlay), 100, 50);
			
			// The timer is cancelled when root is disposed, in case the restore never reaches
			// finishRestore.
			root.addDisposeListener(x -> restoreTimer.cancel());
		}
		
		root.addDisposeListener(x -> dragListener.dispose());
		
		root.setLayout(LayoutFactory.fillDefaults()
				.create());
		root.setLayoutData(GridDataBuilder.fillDefaults()
				.grab(true, true)
				.create());
		Shell shell = root.getShell();

		// Setup the layout (a sash maximized on the whole window)
		mainSash = createSplit(root, SWT.HORIZONTAL);
		mainSash.setLayoutData(GridDataBuilder.fillDefaults()
				.grab(true, true)
				.create());


		// add specific factories
		this.addSelectionFactory(folder -> new TabActivationListener(this, shell));
		this.addFocusFactory(folder -> new TabFocusListener(this));
		this.addMouseFactory(folder -> new TabMouseListener(this, folder));


		// every new tab gets this dispose listener through the dock factory
		DisposeListener disposeListener = (evt) -> {
            if (AppWindow.getInstance().isIdle()) {
                releaseActive();
                updateState(false, false);
            }
		};


		this.addDockFactory((tab) -> disposeListener);
		this.addListenerFactory(folder -> new Pair<Integer, Listener>(SWT.MenuDetect, new TabMenuListener(this, folder)));
		this.addPaintFactory(folder -> (evt) -> TabPainter.paintTabColors(folder, evt));
		this.addTabFolderFactory(folder -> new TabFolderListener());
		this.addShellFactory(folder -> new TabShellListener(this, folder));
		// Any folder resize asks for a session save; requestSave itself does nothing unless the
		// window is idle.
		this.addListenerFactory(folder -> new Pair<Integer, Listener>(SWT.Resize, (evt) -> folder.getController().requestSave()));
		this.addDisposeFactory(folder -> (evt) -> removeFolder(folder));
		
		
		// The container is registered under the shell of its root. unregister must be called with
		// the same shell to drop it.
		containers.put(root.getShell(), this);
		
	}
	
	/**
	 * Called whenever tabs were added, removed or moved.
	 */
	public void notifyChanged() {
		updateCloseButton();
	}

	/**
	 * Shows or hides the close buttons that depend on how many tabs are open.
	 */
	public void updateCloseButton() {
	}
	
	/**
	 * This does nothing when no overlay was built.
	 */
	protected void finishRestore() {
		if (stackHost != null) {
			// stop the timer and resurface the root area
			restoreTimer.cancel();
			stack.topControl = root;
			// Redraw is switched off during the relayout on platforms other than Mac to avoid
			// flicker. It is switched back on asynchronously, after the layout has been processed.
			if (!OperatingSystem.isMac()) {
				stackHost.setRedraw(false);
			}
			stackHost.layout(true, true);
			if (!OperatingSystem.isMac()) {
				UiThread.asyncExec(stackHost, () -> stackHost.setRedraw(true));
			}
		}
	}
	
	private Composite createRestoreOverlay(Composite stackArea) {
		Composite composite = new Composite(stackArea, SWT.NONE);
		composite.setLayoutData(GridDataBuilder.swtDefaults()
				.align(SWT.FILL, SWT.FILL)
				.span(1, 1)
				.grab(true, true)
				.create());
		composite.setLayout(LayoutFactory.swtDefaults()
				.numColumns(1)
				.create());
		
		// middle page
		Composite middleComp = new Composite(composite, SWT.NONE);
		middleComp.setLayoutData(GridDataBuilder.swtDefaults()
				.align(SWT.FILL, SWT.BOTTOM)
				.span(1, 1)
				.grab(true, true)
				.create());
		middleComp.setLayout(LayoutFactory.swtDefaults()
				.numColumns(3)
				.equalWidth(false)
				.spacing(8, 0)
				.margins(0, 0)
				.extendedMargins(0, 0, 0, 0)
				.create());
		
		progressBar = new ProgressBar(middleComp, SWT.HORIZONTAL);
		progressBar.setLayoutData(GridDataBuilder.swtDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.hint(150,  -1)
				.span(1, 1)
				.grab(false, false)
				.create());
		progressBar.setVisible(true);
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		
		restoreLabel = new Label(middleComp, SWT.NONE);
		restoreLabel.setLayoutData(GridDataBuilder.swtDefaults()
				.align(SWT.LEFT, SWT.CENTER)
				.span(1, 1)
				.grab(false, false)
				.create());
		restoreLabel.setText("Restoring tabs ...");

		ToolBar tb = new ToolBar(middleComp, SWT.FLAT | SWT.LEFT);
		
		ToolItem ti = new ToolItem(tb, SWT.NONE);
		ti.setToolTipText("Abort Session Restore");
		ti.setImage(IconManager.getIcon(IconKey.Cancel));
		ti.addSelectionListener(new AbortRestoreListener(this));

		return composite;
	}
	
	protected void abortRestore() {
		restoreAborted = true;
	}

	protected void releaseActive() {
		TabContent content = getActiveContent();
		if (content instanceof Releasable) {
			((Releasable)content).release();
		}
		if (content instanceof Tab) {
			((Tab)content).deactivate();
		}
		requestSave();
	}

	protected abstract Shell getHostShell();

	/**
	 * Lays the folders out again after tabs moved, and tells about the change.
	 */
	public void updateState(boolean releaseLayoutLocks, boolean bulkUpdate) {
		refreshLayout();
		notifyChanged();
	}
	
	protected TabFolder findDefaultFolder() {
		return null;
	}
	
	protected TabFolder createMainFolder() {
		return createFolderWithWeights(mainSash);
	}

	private TabFolder createFolderWithWeights(SplitPane parentSash) {
		// Sizes are computed before the new folder is added and then applied afterwards. Adding a
		// child to a sash would otherwise reset its weights.
		int[] weights = TabPainter.computeSizes(parentSash);
		TabFolder folder = newFolder(parentSash);
		parentSash.setWeights(weights);
		return folder;
	}

	/**
	 * Inserts a new tab into the tab folder at the specified index.
	 * @param folder the folder that holds the tab
	 * @param index determines where the tab gets inserted (or append if negative)
	 * @param canBeRenamed determines whether the tab can be renamed by the user upon request
	 * @return a newly created ContentTabItem
	 *
	 * @see ContentTabItem#ContentTabItem(TabFolder, int, boolean)
	 */
	public ContentTabItem insertTab(TabFolder folder, int index, boolean canBeRenamed) {

		// The folder must already be registered, through newFolder, applySplitState or addFolder.
		if(!folders.contains(folder))
			throw new IllegalArgumentException("Parent CTabFolder does not belong here");
		
		// A negative index appends the tab at the end of the folder.
		if (index < 0) index = folder.getItemCount();

		dumpLayout();
		ContentTabItem tab = new ContentTabItem(folder, index, canBeRenamed);
		wireTab(tab);
		notifyChanged();

		// notify again once the tab is gone
		tab.addDisposeListener(x-> {
			notifyChanged();
		});

		return tab;
	}

	/** A new document tab at the end of the folder, which shows its close button. */
	public ContentTabItem addTab(TabFolder folder) {
		ContentTabItem tab = insertTab(folder, -1, true);
		tab.setShowClose(true);
		return tab;
	}

	public ContentTabItem addTab(TabFolder folder, boolean canBeRenamed) {
		return insertTab(folder, -1, canBeRenamed);
	}

	public ContentTabItem createTab(TabFolder folder, boolean canBeRenamed) {
		return addTab(folder, canBeRenamed);
	}

	/** Shows a tab made with {@link #createTab}, which already stands in its folder: selects it. */
	public void addTab(ContentTabItem tab) {
		selectTab(tab);
	}

	/** The folder that new tabs go to: the active one. */
	public TabFolder getTabFolder() {
		return getActiveFolder();
	}

	protected void onTabRemoved(ContentTabItem tab){

		if(activeTab == tab) activeTab = null;

		for (int i = 0; i < folders.size(); i++) {
			// At least one folder is always kept, even when it is empty. The size check runs
			// before each removal because the list shrinks only after the loop, through removeIf.
			if(folders.size()<2) break;
			TabFolder folder = folders.get(i);
			// A folder in the middle of reordering is skipped, because during a drag it can hold
			// no items for a moment and must not be disposed.
			if(!folder.isReordering() && !folder.isDisposed() && folder.getItemCount() < 1) folder.dispose();
		}
		folders.removeIf( Widget::isDisposed );

		// Prune empty sashes
		int prevSize = -1;
		// The loop repeats until a pass removes no sash. Disposing an empty sash or collapsing a
		// single-child sash can leave its parent empty or with a single child, and that is only
		// seen on the next pass.
		while (prevSize != sashes.size()) {
			prevSize = sashes.size();
			// Dispose SashForms with all children disposed
			sashes.stream()
				.filter( s -> !s.isDisposed() )
				.filter( s -> Arrays.asList(s.getChildren()).stream().allMatch( Widget::isDisposed ))
				.forEach( new NodeDisposer(this) );

			// Prune SashForm if reduced to only contain another SashForm
			sashes.stream()
				.filter( s -> !s.isDisposed()) 													// make sure sash is not disposed yet
				.filter( s -> s.getParent() != root) 											// the sash is not mainSash itself
				.filter( s -> s.getChildren().length == 1 )  									// only one child
				.filter( s -> s.getChildren()[0] instanceof SplitPane )  				// that child is a SashForm
				.forEach( s -> {																// iterate over them
					Composite parent	= s.getParent();									// get the parent object

					// The parent's weights are read before the nested sash is moved, and written
					// back after the old sash is disposed, so the sibling sizes stay as they were.
					int[] weights = null;
					if(parent instanceof SplitPane)
						weights = ((SplitPane)parent).getWeights();							// get the weights info

					SplitPane child = ((SplitPane)s.getChildren()[0]);				// grab reference to the child sashform
					child.setParent(parent);													// move the nested sash up to be the sibling of its parent
					child.moveBelow(s);															// move nested sash to the old location of parent sash
					s.dispose();																// dispose the old parent sash

					if(weights != null) ((SplitPane)parent).setWeights(weights);		// set the weights back as they were
				});

			// Remove the disposed sashes from the list of sashes
			sashes.removeIf( Widget::isDisposed );
		}


		
		if (RR)
        	sashes.forEach(SplitPane::layout);

		dumpLayout();

		requestSave();
	}

	public static boolean canCloseAll() {

		// Every shell is activated in turn, so any close prompt appears over its own window. The
		// first container that refuses stops the check.
		for (EditorContainer root : (Collection<EditorContainer>)containers.values()) {
			if (!UiThread.isNullOrDisposed(root.getShell()))
				root.getShell().setActive();
			if(!root.canClose()) return false;
		}
		return true;
	}

	private boolean isDropAllowed(TabFolder tabFolder, int index){
		TabFolder def = tabFolder.getController().findDefaultFolder();
		// Only index 0 of the default folder is refused. With no default folder (findDefaultFolder
		// returns null here) every drop is allowed.
		return def == null || tabFolder != def || index != 0; // drop not allowed at the position 0 on the default folder
	}

	/*
	 * Tab actions
	 */
	public void moveTab(ContentTabItem tab, TabFolder targetFolder, int index) {
		if(!isDropAllowed(targetFolder, index)) return;

		tab.moveTo(targetFolder, index);
		updateState(false, false);
		UiThread.bringToFront(targetFolder.getShell());

		AppWindow.getInstance().onActivate(targetFolder.getController());

		targetFolder.getController().requestSave();
		targetFolder.getController().notifyChanged();
		notifyChanged();
	}

	protected Shell createDetachedShell(Rectangle bounds) {
		Shell shell = new Shell(mainSash.getDisplay(), SWT.SHELL_TRIM | SWT.MODELESS);
		shell.setImages(Window.getDefaultImages());
	    shell.setText(mainSash.getShell().getText());
	    shell.setLayout(new GridLayout());
		if (bounds != null) {
			Rectangle rec = shell.computeTrim(bounds.x, bounds.y,
					bounds.width, bounds.height);
			shell.setBounds(rec);
		}
		return shell;
	}
	
	/**
	 * Detaches the tab into a new shell, centered on the given position if there is one.
	 */
	public void detachTab(ContentTabItem tab, Point pos) {

	    Display display = mainSash.getDisplay();
		TabContent content = tab.getContent();
		// The content bounds are mapped to display coordinates. A drop position centres the new
		// shell on the point, using half the tab size as the offset.
		Rectangle contentBounds = display.map(tab.getFolder(), null, content.getBounds());
	    if(pos != null) {
			Rectangle tabBounds = tab.getBounds();
			contentBounds.x = pos.x - tabBounds.width/2;
			contentBounds.y = pos.y - tabBounds.height/2;
		}

		// Focus is captured before the move and given back only if it ended up inside the new
		// shell.
		Control focusControl = display.getFocusControl();

		// configure a Shell to host the tab folder, then move the tab in
		Shell shell = createDetachedShell(contentBounds);
        
		// create the new tab folder with the initializers
	    TabFolder folder = new UndockedTabFolder(shell, folderInitializer).getActiveFolder();
	    tab.moveTo(folder);
	    // The initializer is applied again after the tab has moved into the new folder.
	    folderInitializer.accept(folder);

	    // open shell and activate folder
	    shell.open();

	    updateState(false, false);
		UiThread.bringToFront(shell);
		if (getActiveFolder() != null) 
			AppWindow.getInstance().onActivate(getActiveFolder().getController());

	    if (focusControl != null && !focusControl.isDisposed() && focusControl.getShell() == shell) {
	    		focusControl.setFocus();
	    }

	    if(pos == null){ // save the layout only when no drop position was given
			requestSave();
		}
		notifyChanged();
	}
	
	protected void disposeAllTabs() {
		List<ContentTabItem> tabs = new ArrayList<>();
		for (TabFolder tf : folders) {
			if (tf.isDisposed()) continue;
			Collections.addAll(tabs, tf.getContents());
		}
		for (ContentTabItem tab : tabs) {
			tab.dispose();
		}
	}

	public void splitTab(ContentTabItem tab, int orientation){

		TabFolder toSplit		= tab.getFolder();
		Composite formParent	= toSplit.getParent();
		TabFolder created 		= null;

		if(formParent instanceof SplitPane) { // this is already a split

			SplitPane currentSplit = (SplitPane) formParent;

			if(orientation == currentSplit.getOrientation()){ // split direction does no change
				created = createFolderWithWeights(currentSplit);
				created.moveBelow(toSplit);

			} else { // split direction changes
				// The current split's weights are saved first, because inserting the new nested
				// split changes them. They are put back after the new folder is added.
				int[] weights = currentSplit.getWeights();
				SplitPane newSplit = createSplit(currentSplit, orientation);
				newSplit.moveAbove(toSplit);
				// The new split sits where toSplit was, and toSplit becomes its first child; the
				// created folder becomes the second.
				toSplit.setParent(newSplit);	// insert into new
				created = createFolderWithWeights(newSplit);
				currentSplit.setWeights(weights);
			}

			if(created != null) {
				tab.moveTo(created);
				notifyChanged();
			} else
				Logger.error("Something went wrong...");

			requestSave();

		} else
			Logger.error("Unexpected: folder of tabToSplit is not in a DpiSashForm");
	}

	public void dumpLayout() {
		if(false && Logger.getLevel().compareTo(Level.DEBUG)>=0) {
			StringBuilder sb = new StringBuilder();
			sb.append("Report for " + getClass() + "." + hashCode() + "\n");
			sb.append("Sashes:\n");
			sashes.forEach( s -> {
				sb.append("\t in " + s + " --> " + Arrays.asList(s.getChildren()) + "\n");
			});

			sb.append("Folders:\n");
			folders.forEach( f -> {
				sb.append("\t in " + f + " --> " +
						Arrays.asList(f.getContents()).stream()
								.map(t->t.isDisposed()? "*disposed" : t.getText())
								.collect(Collectors.toList()) + "\n");
			});
			Logger.debug(sb);
		}
	}

	/*
	 * Selection
	 */
	void setActiveTab(ContentTabItem tab) {
		activeTab = tab;
	}

	/**
	 * @return the folder containing the active tab
	 *
	 * Active folder order of precedence:
	 * 1. The current focused element amongst all folders
	 * 2. The last active tab (last one to have gained or kept focus)
	 * 3. The first tab folder found is returned
	 */
	public TabFolder getActiveFolder() {

		// The order below is: a focused folder owned here, then the folder of the last active tab,
		// then the first folder that is not disposed.
		if(isDisposed()) return null;

		// 1. The current focused element amongst all folders
		Control focus = Display.getCurrent().getFocusControl();

		while(focus != null) {
			if (focus instanceof TabFolder && folders.contains(focus))
				return (TabFolder)focus;

			focus = focus.getParent();
		}

		// 2. The last active tab (last one to have gained or kept focus)
		if(activeTab != null && !activeTab.isDisposed() &&  !activeTab.getFolder().isDisposed())
			return  activeTab.getFolder();

		// 3. The first tab folder found is returned
		for(TabFolder folder : folders){
			if(folder.isDisposed()) continue;
			return folder;
		}

		return null;
	}

	public Object getActiveContentOf(Class clazz) {
		TabContent con = getActiveContent();
		if (clazz.isInstance(con)) {
			return con;
		}
		return null;
	}
	
	public int countTabs() {
		int sum = 0;
		for(TabFolder folder : folders){
			if (UiThread.isNullOrDisposed(folder)) continue;
			sum += folder.getItemCount();
		}
		return sum;
	}
	
	public ContentTabItem getActiveTab() {
		TabFolder folder = getActiveFolder();
		return folder == null? null: folder.getSelectedContent();
	}

	public TabContent getActiveContent() {
		ContentTabItem tab = getActiveTab();
		return tab != null && !tab.isDisposed() ? tab.getContent() : null;
	}

	/** The content of the tab in front, or null. */
	public TabContent getCurrentContent() {
		return getActiveContent();
	}

	public ContentTabItem findTabFor(TabContent content) {
		// This could be made more efficient
		for (TabFolder folder : folders) {
			if (folder.isDisposed()) {
				continue;
			}
			for (ContentTabItem tab : folder.getContents()) {
				if(!tab.isDisposed() && tab.getContent() == content) {
					return tab;
				}
			}
		}
		return null;
	}

	public ContentTabItem[] getAllTabs() {
		List<ContentTabItem> tabs = new ArrayList<>();
		// Disposed folders are not skipped here, unlike countTabs and findTabFor.
		folders.forEach(t->{tabs.addAll(Arrays.asList(t.getContents()));});
		return tabs.toArray(new ContentTabItem[tabs.size()]);
	}

	public void selectTab(ContentTabItem tab) {
		// Selecting a tab releases the content that was active before it, and asks for a save of
		// the new selection.
		releaseActive();
		tab.getFolder().setSelection(tab);
		requestSave();
	}

	public void select(ContentTabItem tab) {
		selectTab(tab);
	}

	public void selectContent(TabContent content) {
		ContentTabItem tab = findTabFor(content);
		if (tab != null)
			selectTab(tab);
	}

	/**
	 * Registers the factory and applies it to each of the current folders.
	 * Any new folder will get its *Listeners from the factories
	 */
	public void addSelectionFactory(FolderSelectionListenerFactory factory) {
		selectionFactories.add(factory);
		// Each factory is applied at once to the folders that exist now; applyFactories covers
		// folders created later.
		folders.forEach(folder -> {folder.addSelectionListener(factory.apply(folder));});
	}
	public void addFocusFactory(FolderFocusListenerFactory factory) {
		focusFactories.add(factory);
		folders.forEach(folder -> {folder.addFocusListener(factory.apply(folder));});
	}
	public void addMouseFactory(FolderMouseListenerFactory factory) {
		mouseFactories.add(factory);
		folders.forEach(folder -> {folder.addMouseListener(factory.apply(folder));});
	}
	/**
	 * Holds both the event to listen to and the Listener that will perform the action called
	 * as the event occurs
	 *
	 * see {@link TabFolder#addListener(int, Listener)}
	 *
	 * @param factory an object that returns the event and the Listener to add to a TabFolder
	 */
	public void addListenerFactory(FolderEventListenerFactory factory) {
		listenerFactories.add(factory);
		folders.forEach(folder -> {
			Pair<Integer, Listener> pair = factory.apply(folder);
			folder.addListener(pair.getFirst(), pair.getSecond());
		});
	}
	public void addPaintFactory(FolderPaintListenerFactory factory) {
		paintFactories.add(factory);
		folders.forEach(folder -> {folder.addPaintListener(factory.apply(folder));});
	}
	public void addTabFolderFactory(FolderButtonListenerFactory factory) {
		tabFolderFactories.add(factory);
		folders.forEach(folder -> {folder.addCTabFolder2Listener(factory.apply(folder));});
	}
	public void addShellFactory(FolderShellListenerFactory factory) {
		shellFactories.add(factory);
		folders.forEach(folder -> {folder.getShell().addShellListener(factory.apply(folder));});
	}
	private void addDisposeFactory(FolderDisposeListenerFactory factory) {
		disposeFactories.add(factory);
		folders.forEach(folder -> {folder.addDisposeListener(factory.apply(folder));});
	}

	// Listener factories applied to every new folder
	private List<FolderSelectionListenerFactory> selectionFactories = new ArrayList<>();
	private List<FolderFocusListenerFactory> focusFactories = new ArrayList<>();
	private List<FolderMouseListenerFactory> mouseFactories = new ArrayList<>();
	private List<FolderEventListenerFactory> listenerFactories = new ArrayList<>();
	private List<FolderPaintListenerFactory> paintFactories = new ArrayList<>();
	private List<FolderButtonListenerFactory> tabFolderFactories = new ArrayList<>();
	private List<FolderShellListenerFactory> shellFactories = new ArrayList<>();
	private List<FolderDisposeListenerFactory> disposeFactories = new ArrayList<>();
	/**
	 * The factories are applied in the order they were registered, grouped by kind.
	 */
	private void applyFactories(TabFolder newFolder) {
		selectionFactories.forEach(factory -> {newFolder.addSelectionListener(factory.apply(newFolder));});
		focusFactories.forEach(factory     -> {newFolder.addFocusListener    (factory.apply(newFolder));});
		mouseFactories.forEach(factory     -> {newFolder.addMouseListener    (factory.apply(newFolder));});
		listenerFactories.forEach(factory     -> {
			Pair<Integer, Listener> pair = factory.apply(newFolder);
			newFolder.addListener(pair.getFirst(), pair.getSecond());
		});
		paintFactories.forEach(factory     -> {newFolder.addPaintListener    (factory.apply(newFolder));});

		tabFolderFactories.forEach(
				factory -> {newFolder.addCTabFolder2Listener(factory.apply(newFolder));});

		shellFactories.forEach(
				factory -> {
					newFolder.getShell().addShellListener(factory.apply(newFolder));
				});
		disposeFactories.forEach(
				factory -> 	{newFolder.addDisposeListener(factory.apply(newFolder));});
	}


	/*
	 * Resolver
	 */
	private List<TabEventListenerFactory> resolvers = new ArrayList<>();
	public void addResolver(TabEventListenerFactory resolver) {
		resolvers.add(resolver);
	}

	/*
	 * Dock factory
	 */
	private List<TabDisposeListenerFactory> dockFactories = new ArrayList<>();
	private void addDockFactory(TabDisposeListenerFactory dockFactory) {
		dockFactories.add(dockFactory);
	}

	private void wireTab(ContentTabItem tabItem) {
		resolvers.forEach(tabItem::addListenerFactory);
		dockFactories.forEach(tabItem::addDisposeFactory);
	}

	public boolean isDisposed() {
		return root.isDisposed();
	}

	/**
	 * True when no tab of this container holds the exit up: a tab that asks before it closes
	 * (a {@link app.utils.SavableTab}) must let it; tabs the user can't close, such as tips and
	 * Quickstart, don't hold it up.
	 */
	public boolean canClose() {
		return Arrays.stream(getAllTabs()).allMatch(t -> !(t.getContent() instanceof app.utils.SavableTab) || TabActions.canClose(t));
	}

	public Shell getShell() {
		if (UiThread.isNullOrDisposed(root)) return null;
		return root.getShell();
	}

	public TabDragListener getDragListener() {
		return dragListener;
	}
	
	/*
	 * Static editor finders
	 */
	public static Collection<EditorContainer> allContainers() {
		return new ArrayList<EditorContainer>(containers.values());
	}

	public static List allOpenTabs() {
		return allContainers().stream()
				.filter(Objects::nonNull)
				.filter(Predicates.not(EditorContainer::isDisposed))
				.flatMap(editor -> Arrays.stream(editor.getAllTabs()))
				.toList();
	}

	public static EditorContainer forShell(Shell shell) {
		return (EditorContainer)containers.get(shell);
	}

	public static void redrawAll(){
		for (EditorContainer root : (Collection<EditorContainer>)containers.values()) {
			root.redraw();
		}
	}
	
	public static void unregister(Shell shell) {
		containers.remove(shell);
	}

	/**
	 * Disposes all shells locked into EditorContainers
	 */
	public static void disposeAllShells() {

		try {
			for (EditorContainer root : (Collection<EditorContainer>)containers.values()) {
				if (root == null) {
					continue;
				}
				Shell shell = root.getShell();
				if (UiThread.isNullOrDisposed(shell)) continue;
				try {
					shell.dispose();
				} catch (Exception e) {
					Logger.debug("Couldn't dispose shell: ", e);
				}
			}
		} catch (Exception e) {
			Logger.debug("Failed to dispose all shells: ", e);
		}
	}

	/*
	 * Widget stuff
	 */
	protected SplitPane createSplit(Composite parent, int orientation) {
		SplitPane sash = new SplitPane(parent, orientation);
		registerSash(sash);
		return sash;
	}
	
	private void registerSash(SplitPane sash) {
		sashes.add(sash);
	}
	
	private TabFolder newFolder(SplitPane parent) {
		TabFolder folder = new TabFolder(this, parent);
		registerFolder(folder);
		return folder;
	}
	
	private void registerFolder(TabFolder folder) {
		addFolder(folder);
		applyFactories(folder);
		dragListener.register(folder);
		onFolderAdded(folder);
	}
	
	public void redraw(){
		if (UiThread.isNullOrDisposed(root)) return;
		root.redraw();
		folders.forEach(Composite::redraw);
	}
	

	List<TabFolder> getFolders(){return folders;}
	public void addFolder(TabFolder folder){folders.add(folder);}
	public void removeFolder(TabFolder folder){folders.remove(folder); requestSave();}
	
	public Composite getRoot() {
		return root;
	}

	protected Composite getContentHost() {
		if (UiThread.isNullOrDisposed(stackHost)) return root;
		return stackHost;
	}

	protected boolean supportsRestore() {
		return false;
	}

	/*
	 * Dumping state support
	 */
	protected void saveWindowState(AbstractQueryBuilder state) {
		Shell shell = getHostShell();
		if (UiThread.isNullOrDisposed(shell)) return;
		Rectangle bounds = shell.getBounds();
		StateMap map = state.getStateMap();
		map.put("window.bounds.x", bounds.x);
		map.put("window.bounds.y", bounds.y);
		map.put("window.bounds.width", bounds.width);
		map.put("window.bounds.height", bounds.height);
		map.put("window.fullScreen", shell.getFullScreen());
		map.put("window.maximized", shell.getMaximized());
	}

	protected void restoreWindowState(AbstractQueryBuilder state) {
		StateMap map = state.getStateMap();
		// An empty map means nothing was saved, so the shell is left as it is. Otherwise all six
		// keys must be present.
		if (map.isEmpty()) return;
		int x = (Integer) map.get("window.bounds.x"); 
		int y = (Integer) map.get("window.bounds.y");
		int width = (Integer) map.get("window.bounds.width"); 
		int height = (Integer) map.get("window.bounds.height"); 
		boolean fullScreen = (Boolean) map.get("window.fullScreen");
		boolean maximized = (Boolean) map.get("window.maximized");
		
		Shell shell = getHostShell();
		shell.setLocation(x, y);
		// A maximized shell wins over full screen. The saved size is applied only when the shell
		// is neither.
		if (maximized) {
			shell.setMaximized(true);
		} else if (fullScreen) {
			shell.setFullScreen(true);
		} else {
		    shell.setSize(width, height);
		}
		shell.requestLayout();
	}

	protected void saveFormLayout(AbstractQueryBuilder state) {
		if (UiThread.isNullOrDisposed(mainSash)) return;
		state.put("form", splitToMap(mainSash, state));
	}

	protected void restoreFormLayout(AbstractQueryBuilder state) {
		if (UiThread.isNullOrDisposed(mainSash)) return;
		applySplitState(mainSash, new StateMap((Map)state.get("form")));
	}


	private Map splitToMap(SplitPane root, AbstractQueryBuilder state) {
		StateMap sm = new StateMap();
		Control[] children = root.getChildren();
		int[] weights = root.getWeights();
		List childrenStates = new ArrayList(); 
		List weightsStates = new ArrayList(); 
		int wi = 0;
		for (int i=0; i<children.length; i++) {
			Control child = children[i];
			if (child instanceof SplitPane) {
				StateMap h = new StateMap();
				h.put("type", "form");
				h.put("form", splitToMap((SplitPane)child, state));
				childrenStates.add(h.toMap());
			} else if (child instanceof TabFolder) {
				StateMap h = new StateMap();
				h.put("type", "folder");
				h.put("folder", folderToMap((TabFolder)child, state));
				childrenStates.add(h.toMap());					
			} else {
				continue;
			}
			// Weights are taken only for children that are saved (sashes and folders), so a
			// skipped control does not shift the weight index. With children [folder, other,
			// folder] and weights {30, 70}, the saved weights are [30, 70], not [30, other's
			// weight].
			weightsStates.add(weights[wi++]);
		}
		// Any orientation without the VERTICAL bit is stored as "horizontal".
		sm.put("orientation", (root.getOrientation() & SWT.VERTICAL) == 0 ? "horizontal" : "vertical");
		sm.put("children", childrenStates);
		sm.put("weights", weightsStates);

		return sm.toMap();
	}

	private void applySplitState(SplitPane root, StateMap state) {
		root.setOrientation("vertical".equals(state.get("orientation")) ?
				SWT.VERTICAL : SWT.HORIZONTAL);
		List childrenStates = (List)state.get("children");
		List<Pair<Control, StateMap>> actives = new ArrayList<>();
		for (Map c  : (List<Map>)childrenStates) {
			StateMap h = new StateMap(c);
			String type = (String)h.get("type");
			if ("form".equals(type)) {
				StateMap form = new StateMap((Map)h.get("form"));
				Control child = new SplitPane(root, SWT.HORIZONTAL);
				actives.add(Pair.create(child, form));
			} else if ("folder".equals(type)) {
				StateMap form = new StateMap((Map)h.get("folder"));
				Control folder = new TabFolder(this, root);
				actives.add(Pair.create(folder, form));
			}
		}
		List weightsStates = (List)state.get("weights");
		int[] weights = new int[weightsStates.size()];
		for (int wi=0; wi<weightsStates.size(); wi++)
			weights[wi] = (Integer)weightsStates.get(wi);
		// Weights are applied before the children are registered and filled. The weight count must
		// match the controls just created, so a stored "children" entry whose type is neither
		// "form" nor "folder" leaves one weight without a control.
		root.setWeights(weights);
		// trigger children init and set weights
		for (Pair<Control,StateMap> pair : actives) {
			Control control = pair.getFirst();
			StateMap folderState = pair.getSecond();
			if (control instanceof SplitPane) {
				registerSash((SplitPane)control);
				applySplitState((SplitPane)control, folderState);
			} else if (control instanceof TabFolder) {
				registerFolder((TabFolder)control);
				applyFolderState((TabFolder)control, folderState);
			}
		}
	}

	private Map folderToMap(TabFolder root, AbstractQueryBuilder state) {
		StateMap sm = new StateMap();
		// Tabs that are disposed or have no content are left out of the saved state.
		sm.put("tabs", Arrays.asList(root.getContents()).stream()
				.filter(tab->isPersistable(tab))
				.map(tab->tabToMap(tab, state, tab == root.getSelectedContent()))
				.collect(Collectors.toList()));
		return sm.toMap();
	}

	private boolean isPersistable(ContentTabItem tab) {
		return !UiThread.isNullOrDisposed(tab) && tab.getContent() != null;
	}
	
	private void applyFolderState(TabFolder root, StateMap state) {
		if (root.getShell().getMenuBar() == null) {
			folderInitializer.accept(root);
		}
		root.addSelectionListener(new TabSelectListener(this));
		
		List tabs = (List)state.get("tabs");
		restorableCount += tabs.size();
		for (Map tabState: (List<Map>)tabs) {
			if (restoreAborted) break;
			restoreTabInto(root, new StateMap(tabState), true);
		}
	}

	public void restoreTabInto(TabFolder root, StateMap tabState, boolean initSession) {
		// "canBeRenamed" must be present, because unboxing a missing value fails.
		ContentTabItem tab = addTab(root, (boolean)tabState.get("canBeRenamed"));
		applyTabState(tab, tabState, initSession);
	}

	private Map tabToMap (ContentTabItem tab, AbstractQueryBuilder state, boolean selected) {
		Map map = new HashMap();
		map.put("id", storeContentState(tab));

		StyleRange[] ranges = tab.getStyleRanges();
		int length = ranges != null ? ranges.length : 0;
			map.put("rangesLength", length);
		for (int i = 0; i < length; i++) {
			map.put("start" +i, ranges[i].start);
			map.put("length"+i, ranges[i].length);
			map.put("fontStyle" +i, ranges[i].fontStyle);
		}
		map.put("text" , tab.getText());
		map.put("canBeRenamed", tab.isRenameable());
		map.put("showClose", tab.getShowClose());
		map.put("selected", selected);
		if (tab.getTabColor() != null) {
			map.put("color", UiThread.rgbToInt(tab.getTabColor().getRGB()));
		}
		return map;
	}
	
	public Map tabToReference(ContentTabItem tab, boolean selected) {
		Map map = new HashMap();
		map.put("id", storeContentState(tab));
		map.put("text" , tab.getText());
		map.put("canBeRenamed", tab.isRenameable());
		map.put("showClose", tab.getShowClose());
		map.put("selected", selected);
		if (tab.getTabColor() != null) {
			map.put("color", UiThread.rgbToInt(tab.getTabColor().getRGB()));
		}
		return map;
	}
	
	protected void applyTabState(ContentTabItem item, StateMap itemState, boolean initSession) {
		TabFolder folder = item.getFolder();
		item.setText((String)itemState.get("text"));
		item.setShowClose((boolean)itemState.get("showClose"));
		if (itemState.get("color") != null) {
			item.setTabColor(ColorUtils.getColor(UiThread.intToRgb((int)itemState.get("color"))));
		}
		// A missing "rangesLength" means no style ranges, which matches maps saved before ranges
		// were stored. Each index i below needs "start"+i, "length"+i and "fontStyle"+i, or the
		// unboxing fails.
		int rangesLength = (int)(itemState.get("rangesLength") != null ? itemState.get("rangesLength") : 0);
		StyleRange[] newRanges = new StyleRange[rangesLength];
		for (int i = 0; i < rangesLength; i++) {
			StyleRange range = new StyleRange();
			range.start = (int)itemState.get("start" +i);
			range.length = (int)itemState.get("length" +i);
			range.fontStyle = (int)itemState.get("fontStyle" +i);
			range.font = JFaceResources.getDefaultFontDescriptor().setStyle(range.fontStyle)
					.createFont(Display.getCurrent());
			// Each restored style range owns a new font. It is disposed only when the root is
			// disposed, so every restore adds one dispose listener per range.
			getRoot().addDisposeListener(l -> range.font.dispose());
			newRanges[i]=range;
		}
		item.setStyleRanges(newRanges);
		((ActionCallback) this).runLater(() -> {
			// This runs later on the UI thread. When the restore was aborted during session
			// start-up, the tab is kept but suspended, and its content is not created. A restore
			// with initSession false always creates content.
			if (restoreAborted && initSession)  {
				// suspend session if aborted
				item.setSuspended(true);
			} else {
				item.setData("stateId", itemState.get("id"));
				AbstractQueryBuilder state = StateStore.getInstance()
					.getState((String)itemState.get("id"));
				TabContext ctx = new TabContext(
						"appWindow", AppWindow.getInstance(),
						"parent", folder,
						"tabItem", item);
				TabContent content = ActionCallback.createContent(TabContent.class, state, ctx);
				// If no content registered for the state can be built, a fallback content is used.
				// Close is forced on so the user can still remove the tab.
				if (content == null) {
					content = ContentFactory.create(folder, state, ctx);
					// at least show close enabled so that it can be closed
					item.setShowClose(true);
				}
				item.setControl(content);
				placeTab(item);
				// Selecting the tab alone does not fire SWT.Selection, so the event is sent by
				// hand to let the folder's selection listeners run for the restored tab.
				if ((boolean)itemState.get("selected")) {
					folder.setSelection(item);
					Event evt = new Event();
					evt.item = item;
					folder.notifyListeners(SWT.Selection, evt );
					AppWindow.getInstance().onActivate(this);
				}
			}
		});
	}

	/**
	 * Keeps the state of the tab's content in the state store, where restoring the tab finds it,
	 * and returns the id it is kept under (null when the content keeps no state).
	 */
	private static String storeContentState(ContentTabItem tab) {
		AbstractQueryBuilder contentState = tab.getContent().snapshot();
		if (contentState == null) {
			return null;
		}
		if (contentState.getId() == null) {
			// the tab keeps its id (the one it was restored with), so its state replaces the last one
			if (tab.getData("stateId") == null) {
				tab.setData("stateId", UUID.randomUUID().toString());
			}
			contentState.setId((String) tab.getData("stateId"));
		}
		StateStore.getInstance().putState(contentState);
		return contentState.getId();
	}

	/*
	 * Hooks and helpers of the primary and the undocked containers
	 */

	/**
	 * Set while the main window closes all containers, so the others do not ask again.
	 */
	static boolean closingAll;

	/**
	 * The folders of this container, the one selected last first.
	 */
	final List<TabFolder> recentFolders = new ArrayList<>();

	/**
	 * The folders of this container register here.
	 */
	private final EventBus eventBus = new EventBus("tabs");

	/**
	 * How many tabs the running session restore puts into this container.
	 */
	private int restorableCount;

	public EventBus getEventBus() {
		return eventBus;
	}

	/**
	 * True for the container of the main window.
	 */
	public boolean isPrimary() {
		return false;
	}

	/**
	 * The folder new tabs go into: the active folder, or a new main folder when there is none.
	 */
	public TabFolder createFolder() {
		TabFolder folder = getActiveFolder();
		return folder != null ? folder : createMainFolder();
	}

	public void refreshLayout() {
		if (!UiThread.isNullOrDisposed(root)) {
			root.layout(true, true);
		}
	}

	/**
	 * Called when a tab of this container was selected.
	 */
	public void onTabSelected() {
		redraw();
	}

	/**
	 * Called when a folder of this container was selected: its tab becomes the active one.
	 */
	protected void onFolderSelected() {
		TabFolder folder = recentFolders.isEmpty() ? null : recentFolders.get(0);
		if (folder != null && !folder.isDisposed() && folder.getSelectedContent() != null) {
			activeTab = folder.getSelectedContent();
		}
		notifyChanged();
	}

	/**
	 * Called when a folder was added to this container.
	 */
	public void onFolderAdded(TabFolder folder) {
	}

	/**
	 * A folder of this container got the focus: the menus follow this container.
	 */
	public void onFocusGained() {
		AppWindow.getInstance().onActivate(this);
	}

	/**
	 * A tab moved into a folder of this container.
	 */
	void registerTab(ContentTabItem tab) {
		activeTab = tab;
		notifyChanged();
	}

	int getRestorableCount() {
		return restorableCount;
	}

	/**
	 * Makes a container built afresh (not from a saved session) ready for use.
	 */
	public void initialize() {
		refreshLayout();
		notifyChanged();
	}

	/**
	 * Called once the content of a restored tab is in place.
	 */
	protected void placeTab(ContentTabItem tab) {
	}

	/**
	 * Called after the tabs of a saved session were restored: shows the folders in place of the
	 * restore progress.
	 */
	protected void restoreState(AbstractQueryBuilder state) {
		finishRestore();
	}

	/**
	 * Shows a container that was restored from a saved session.
	 */
	protected void showContainer() {
		finishRestore();
		refreshLayout();
	}

	public void requestSave() {
		// A save happens only when the window exists and is idle. During a restore or other busy
		// work, requests are dropped rather than queued.
		if (AppWindow.getInstance() != null &&
			AppWindow.getInstance().isIdle()) {
			((ActionCallback) this).saveSession();
		}
	}

	/*
	 * Should be called whenever specific content changes persistent state within a tab
	 */
	public void onContentChanged(ContentTabItem item) {
		if (item.getContent() != null) {
			requestSave();
		}
	}

}
