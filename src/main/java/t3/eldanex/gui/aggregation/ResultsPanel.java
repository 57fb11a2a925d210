/*
 * Shows one of three contents below a header: a placeholder before anything runs, an execution
 * progress view while a run is pending, or a results view for a cursor. Each show method disposes
 * the current content, records the state, lays out and fires the host's change event. The limit
 * and view type of a replaced docs view are cached so the next results view reopens with them. The
 * header holds a title, an out-of-date warning with status text and, unless style is SWT.NONE, an
 * arrow button.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import java.time.Duration;
import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.docsview.BaseDocsView;
import t3.utils.docsview.editable.EditableDocsView;
import app.utils.gui.ColorUtils;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeColors;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.store.AppSettings;
import t3.utils.store.ViewType;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import t3.utils.ar.tabs.ContentTabItem;

/**
 * Used in pipeline editing. This shows the results of the currently-selected stage.
 */
public class ResultsPanel extends Composite{
  /**
   * Kind of content now shown; setCollapsed shows the out-of-date warning only when this is not
   * Empty.
   */
  private ResultsState state = ResultsState.Empty;
  /**
   * Guard flag for setCollapsed rather than a plain collapsed state: a call acts only when its
   * argument equals this value, then stores the opposite.
   */
  protected boolean collapsed;
  /**
   * SWT.NONE means no toolbar and a three-column header; UP, DOWN, LEFT and RIGHT choose the
   * action arrow.
   */
  protected int style;
  protected Runnable onRefresh, onRun;
  protected AggregationEditorPanel host;
  protected PipelineStage stage;
  /**
   * Limit and view type read from the last docs view replaced; showResults prefers them over
   * settings defaults, the limit only when above zero.
   */
  protected int cachedLimit;
  protected ViewType cachedSource;
  protected Composite header;
  protected Label titleLabel, warningLabel, statusLabel;
  /**
   * Single current child below the header; each show method disposes it before building the next,
   * and setEnabled and setCollapsed expect it to exist.
   */
  protected Composite content;
  protected Color defaultForeground;
  protected ToolItem actionItem;
  protected ToolBar toolBar;
  /**
   * Time of the last showExecution, used as the start of the results view's timings; null if no
   * execution view was shown.
   */
  protected LocalDateTime startTime;
  private ContentTabItem outputSink;

  public ResultsPanel(Composite parent, AggregationEditorPanel host, PipelineStage stage, int style, Runnable onRefresh, Runnable onRun, ContentTabItem outputSink){
    super(parent, SWT.NONE);
    this.host = host;
    this.stage = stage;
    this.onRefresh= onRefresh;
    this.onRun = onRun;
    this.style =style;
    this.outputSink = outputSink;

    createControls();
  }

  protected void initLayout(){
    this.setLayout(LayoutFactory.gridLayout().create());
  }

  protected void createControls(){
    initLayout();

    header = new Composite(this, SWT.NONE);
    header.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.TOP).grab(true, false).build());
    // the tool bar takes a fourth column when there is one
    header.setLayout(LayoutFactory.paddedLayout().margins(5,5,5,6).spacing(0,0).numColumns(style== SWT.NONE? 3: 4).create());
    header.addPaintListener(e-> UiThread.drawBorders(e.gc, header, false, true, false, false));

    titleLabel = new Label(header, SWT.NONE);
    titleLabel.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    defaultForeground = titleLabel.getForeground();

    warningLabel = new Label(header, SWT.NONE);
    warningLabel.setLayoutData(GridDataBuilder.builder().align(SWT.CENTER, SWT.CENTER).grab(false, false).build());
    warningLabel.setImage(IconManager.getIcon(IconKey.Warning));
    warningLabel.setAlignment(SWT.CENTER);
    warningLabel.setVisible(false);

    statusLabel= new Label(header, SWT.NONE);
    statusLabel.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
    statusLabel.setAlignment(SWT.CENTER);

    if(style !=SWT.NONE){
      toolBar = WidgetFactory.TOOL_BAR.create(header);
      toolBar.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).build());
      actionItem = new ToolItem(toolBar, SWT.PUSH);
      actionItem.setImage(actionImage());
      actionItem.addSelectionListener(new ToolItemSelectListener(this));
    }

    // Queued on the UI thread to run after the current work; applyBackground checks for disposal
    // because the panel may be gone by then.
    Display.getDefault().asyncExec(()-> this.applyBackground(getBackgroundColor()));

    // The placeholder supplies the first content and leaves the guard flag false, so the following
    // setCollapsed(true) returns without change.
    showStagePlaceholder(host.getConnection());
    setCollapsed(true);
  }

    /**
     * Load the image to be used in the panel actions
     * @return stage results panel correct image
     */
    private Image actionImage(){
      // UP and LEFT give collapse icons, DOWN and RIGHT expand icons; any other style, SWT.NONE
      // included, yields null.
      switch (style){
        case SWT.UP: return IconManager.getIcon(IconKey.CollapseUp);
        case SWT.DOWN:return IconManager.getIcon(IconKey.ExpandDown);
        case SWT.LEFT: return IconManager.getIcon(IconKey.CollapseLeft);
        case SWT.RIGHT: return IconManager.getIcon(IconKey.ExpandRight);
      }
    return null;
    }

  /**
   * Changes the style and updates the action image to match
   * @param style the direction of the action arrow
   */
  public void setStyle(int style){
    this.style = style;
    if (actionItem != null)
      this.actionItem.setImage(actionImage());
  }

  @Override
  public void setEnabled(boolean enabled) {
    if(!enabled){
      titleLabel.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
    }
    else {
      if(ThemeManager.INSTANCE.isThemed()){
        titleLabel.setForeground(Theme.color("text"));
      }
      else {
        titleLabel.setForeground(defaultForeground);
      }
    }
    // super.setEnabled is not called, so the panel itself stays enabled and only the title colour
    // and the content change.
    content.setEnabled(enabled);
  }

  public void showStagePlaceholder(Connection2 connection) {
    // May be reached after the panel is disposed; it returns before touching any widget.
    if (isDisposed()) {
      return;
    }

    state = ResultsState.Empty;
    collapsed = false;
    // Settings are read before the old content is disposed, while the docs view can still report
    // its limit and view type.
    captureCachedSettings();
    if(!UiThread.isDisposed(content)) {
      //remove any outputs we are replacing
      content.dispose();
    }


    final PlaceholderPanel placeholder = new PlaceholderPanel(this, onRefresh);
    placeholder.setMessage(getPlaceholderText());

    placeholder.setLayoutData(GridDataBuilder.builder().align(SWT.FILL,SWT.FILL).grab(true, true).build());
    content=placeholder;
    layout(true,true);

    host.fireChanged();
  }

  public void showExecution(Connection2 connection, Runnable onExecuteRequested){
    if(!UiThread.isDisposed(content)){
      //remove any content we are replacing
      content.dispose();
    }
    state = ResultsState.ExecutionPlaceholder;
    captureCachedSettings();

    ExecutionPanel panel= new ExecutionPanel(this, onExecuteRequested);
    content = panel;
    content.setLayoutData(GridDataBuilder.builder().align(SWT.FILL,SWT.FILL).grab(true, true).build());
    // Kept in the field so showResults can use it as the start of the run's timings.
    startTime = LocalDateTime.now();
    panel.setStartTime(startTime);

    layout(true, true);
    host.fireChanged();
  }

  /**
   * Placeholders and execution views carry no such settings and leave the cache unchanged, so a
   * results, execution, results cycle keeps the chosen limit and view.
   */
  private void captureCachedSettings(){
    if (this.content instanceof BaseDocsView){
      BaseDocsView baseDocsView =(BaseDocsView) this.content;
      this.cachedLimit = baseDocsView.getLimit();
      this.cachedSource = baseDocsView.getViewType();
    }
  }

  BaseDocsView getDocsContent(){
    if (this.content instanceof BaseDocsView){
      return (BaseDocsView) this.content;
    }
    return null;
  }

  /**
   * Switches between the normal look and the out-of-date warning.
   * Does nothing unless the given value equals the current flag.
   * @param collapsed true to clear the warning, false to show it when there is content
   */
  protected void setCollapsed(boolean collapsed){
    // From the placeholder the flag is false: setCollapsed(true) returns at once,
    // setCollapsed(false) shows the warning unless state is Empty and sets the flag true, and then
    // setCollapsed(true) clears it and sets the flag false again.
    if(collapsed !=this.collapsed)
      return;

    if(collapsed){
      applyBackground(getBackgroundColor());
      warningLabel.setVisible(false);
      statusLabel.setText("");
      content.setBackground(getDefaultBackground());
    }else {
      if(state != ResultsState.Empty) {
        applyBackground(getOutOfDateBackground());
        warningLabel.setVisible(true);
        statusLabel.setText( getOutOfDateMessage());
        content.setBackground(getOutOfDateBackground());
      }
    }
    this.collapsed=!collapsed;
    // The header's parent is this panel; re-laying it out resizes the header for the shown or
    // cleared status text.
    header.getParent().layout(true,true);
  }

  /***
   * Apply the given background colour to some panel elements
   * @param color the colour to be applied
   */
  void applyBackground(Color color){
    if(isDisposed())
      return;
    header.setBackground(color);
    titleLabel.setBackground(color);
    statusLabel.setBackground(color);
    warningLabel.setBackground(color);
    if(toolBar!=null)
      toolBar.setBackground(color);
  }

  public void showResults(Connection2 connection, MongoCursor resultsCursor,
      Duration searchDuration, AggregateQuery query, AggregateQuery preExpandQuery){
    if (isDisposed())
      return;

    // Precedence, lowest first: defaults, then cached values, then an editable view being
    // replaced; a settings limit of 50, cached 200 and a live editable view at 100 give 100.
    ViewType initialView = AppSettings.getInstance().getDefaultViewType();
    int initialLimit;
    if(connection !=null){
      initialLimit = connection.getSettings().getDocumentLimit();
    }else {
      initialLimit = AppSettings.getInstance().getDocumentLimit();
    }

    if(this.cachedLimit> 0) {
      initialLimit = this.cachedLimit;
    }
    if (this.cachedSource !=null){
      initialView = this.cachedSource;
    }
    if (this.content instanceof EditableDocsView){
      EditableDocsView editableDocsView = (EditableDocsView) this.content;
      initialView = editableDocsView.getViewType();
      initialLimit= editableDocsView.getLimit();
    }

    if(!UiThread.isDisposed(this.content)){
      this.content.dispose();
    }
    state = ResultsState.Results;
    AggregationStageView view =new ResultsOutputPanel(this, this, query, preExpandQuery, resultsCursor, AppWindow.getInstance().getMongoDbApp(), host, onRefresh, initialView, initialLimit);
    view.setDuration(searchDuration);
    // Uses the start time from the last showExecution, or null if none was shown.
    view.getTimings().setStart(startTime);
    view.getTimings().setEnd(LocalDateTime.now());
    view.setHasCursor(resultsCursor !=null);
    view.setTitle("Output");
    view.setConnection(connection);
    view.setDatabase(this.host.getDatabase());
    view.setOutputTab(this.outputSink);
    content=view;
    this.content.setLayoutData(GridDataBuilder.builder().align(SWT.FILL,SWT.FILL).grab(true, true).build());

    layout(true, true);

    // New results are current: any out-of-date warning is cleared.
    setCollapsed(true);
    host.fireChanged();
  }

  public ResultsState getState() {
    return state;
  }


  protected void notifyChanged() {
    host.fireChanged();
  }

  protected void onResultsLoaded(ShortcutTable shortcutTable) {
    // nop - subclasses may override
  }

  protected void setTitle(String title) {
    titleLabel.setText(title);
  }

  protected String getPlaceholderText(){
    return"";
  }

  protected String getDefaultTitle() {
    // getStage() returns null in this class, so the base title is always "Pipeline output"; a
    // stage numbered 3 would give "Stage 3 output".
    PipelineStage stage = getStage();
    if(stage == null) {
      return "Pipeline output";
    }
    else {
      return "Stage " + stage.stageNumber+ " output";
    }
  }

  protected Color getDefaultBackground() {
    return getBackgroundColor();
  }

  protected static Color getBackgroundColor() {
    return ThemeColors.background();
  }

  protected Color getOutOfDateBackground() {
    return Theme.colorOrDefault("out-of-date-background", ColorUtils.rgb(242, 229, 189));
  }

  protected String getOutOfDateMessage() {
    return "Results may be out of date - please refresh to update.";
  }

  /**
   * Independent of the stage field set by the constructor, which ResultsOutputPanel reads
   * directly.
   */
  protected PipelineStage getStage() {
    return null;
  }
}
