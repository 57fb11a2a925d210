/*
 * Builds a status strip under a code editor: a white, bordered row holding a tool bar of editing
 * buttons and a label area that shows the caret position and, if asked for, a parse status. Bit
 * flags given to the constructor decide which optional buttons and labels are created. The
 * constructor hooks editor callbacks so that caret moves rewrite the position label and ruler
 * width changes move the strip's left margin to line up with the editor text. Public setters let
 * the owner attach listeners and tooltips to the auto-suggest and help buttons and post status
 * messages.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.editor.code.CodeEditor;
import app.utils.gui.FontFactory;
import app.utils.gui.ThemeFont;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.gui.theming.Theme;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;

/**
 * Toolbar for code editors.
 */
public class EditorToolbar extends Composite {

  /**
   * Bit values meant to be OR-ed into the constructor's flags; for example FLAG_FORMAT |
   * FLAG_ERRORS (0x0005) gives a format button and an error label, but no help or auto-suggest
   * button.
   */
  public static final int FLAG_FORMAT = 0x0001;
  public static final int FLAG_HELP = 0x0002;
  public static final int FLAG_ERRORS = 0x0004;
  public static final int FLAG_AUTO_SUGGEST = 0x0008;
  public static final int FLAG_COMPACT = 0x0010;

  /**
   * Read only while the widgets are built, so changing it later has no effect on an existing
   * toolbar.
   */
  private int flags;

  private Composite statusComposite;
  private Composite labelComposite;
  private ToolBar toolBar;
  private ToolItem autoSuggestItem;
  private ToolItem helpItem;
  private Label positionLabel;
  private Label errorLabel;
  
  /**
   * initialMargin is the ruler width when the toolbar was built; currentMargin is the left margin
   * last applied to gridLayout.
   */
  private int initialMargin = 0;
  private int currentMargin = 0;
  private GridLayout gridLayout;
  private Composite parentComposite;

  /**
   * Package-visible so toolbar listeners such as FormatCodeListener can reach the editor they act
   * on.
   */
  CodeEditor editor;

  Color textColor =
      Theme.getColor("editorToolbar.text-foreground",
          Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
  Color errorColor =
      Theme.getRgbColor("editorToolbar.text-foreground-error", new RGB(156, 85, 85));
  Color okColor =
      Theme.getRgbColor("editorToolbar.text-foreground-error", new RGB(107, 169, 112));

  /**
   * Constructor.
   *
   * @param parent Parent composite.
   * @param editor Owner code editor.
   * @param flags Flags for type.
   */
  public EditorToolbar(Composite parent, CodeEditor editor, int flags) {
    // The fields must be set before initLayout, because it reads currentMargin and flags.
    super(parent, SWT.NONE);
    this.parentComposite = parent;

    this.editor = editor;
    this.flags = flags;
    this.initialMargin = editor.getRulerWidth();
    this.currentMargin = initialMargin;
    
    initLayout();
    // Registered after the widgets exist, since both callbacks write to labels or the layout.
    editor.onCaretMoved(this::updatePositionText);
    editor.onRulerChanged(this::updateMargin);
  }

  /**
   * Initialize toolbar layout.
   */
  private void initLayout() {
    // The left margin starts at the ruler width so the strip's content begins where the editor
    // text does.
    gridLayout = LayoutFactory.create().spacing(0, 0).extendedMargins(currentMargin, 0, 0, 0)
        .build();
    setLayout(gridLayout);
    setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false)
        .build());

    // Order matters: the tool bar and label bar are children of statusComposite, and the position
    // and error labels are placed in labelComposite, so each container must exist before its
    // children.
    createStatusBar(this);
    createToolBar(statusComposite);
    createToolItems(toolBar);
    createLabelBar(statusComposite);
    createPositionLabel();
    // Without FLAG_ERRORS errorLabel stays null, and setStatus then does nothing once its guard
    // rejects it.
    if ((flags & FLAG_ERRORS) != 0) {
      createErrorLabel();
    }
  }

  /**
   * Create container status composite.
   *
   * @param parent Parent composite.
   */
  private void createStatusBar(Composite parent) {
    // Compact mode adds one more pixel of bottom margin and is passed on to the border painter.
    final boolean COMPACT = (flags & FLAG_COMPACT) != 0;

    statusComposite = new Composite(parent, SWT.NONE);
    statusComposite.setLayout(LayoutFactory.createDefault()
          .numColumns(2).extendedMargins(0, 0, 3, COMPACT ? 3 : 2).build());
    statusComposite.setLayoutData(GridDataBuilder.createDefault()
        .align(SWT.FILL, SWT.FILL)
        .hint(SWT.DEFAULT, SWT.DEFAULT).grab(true, false).build());
    statusComposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

    // The border is redrawn on every paint of the status row, using the same compact setting
    // chosen at creation.
    statusComposite.addPaintListener(pe -> {
      UiThread.paintBorder(pe.gc, statusComposite, true, COMPACT, false, false);
    });
  }

  /**
   * Create status toolbar.
   *
   * @param parent Parent composite.
   */
  private void createToolBar(Composite parent) {
    toolBar = WidgetFactory.TOOL_BAR.create(parent);
    toolBar.setLayoutData(GridDataBuilder.createDefault()
        .align(SWT.BEGINNING, SWT.CENTER).grab(true, false).build());
    // The tool bar takes the editor text widget's background so the buttons blend with the editor.
    UiThread.run(toolBar, () -> 
      toolBar.setBackground(editor.getViewer().getTextWidget().getBackground()));
  }

  /**
   * Create label control bar.
   *
   * @param parent Parent composite.
   */
  private void createLabelBar(Composite parent) {
    labelComposite = new Composite(parent, SWT.NONE);
    labelComposite.setLayout(LayoutFactory.create()
        .numColumns(2).margins(5, 1).spacing(5, 0).build());
    UiThread.run(labelComposite, () -> 
        labelComposite.setBackground(editor.getViewer().getTextWidget().getBackground()));
  }

  private void createToolItems(ToolBar parent) {
    // Only the auto-suggest and help items are kept in fields, because callers attach listeners
    // and tooltips to them later; the other buttons wire their listeners here.
    if ((flags & FLAG_AUTO_SUGGEST) != 0) {
      autoSuggestItem = new ToolItem(parent, SWT.CHECK);
      autoSuggestItem.setImage(IconManager.getIcon(IconKey.AutoSuggestAlternate));
    }
    if ((flags & FLAG_FORMAT) != 0) {
      ToolItem item = new ToolItem(parent, SWT.PUSH);
      item.setImage(IconManager.getIcon(IconKey.TextFormatSmall));
      ShortcutSupport.setToolTipShortcut(item, "Format Code",
          ActionId.CODE_EDITORS_FORMAT_SCRIPT);
      item.addSelectionListener(new FormatCodeListener(this));
    }
    {
      // The indent and unindent buttons are created whatever flags are given.
      ToolItem item = new ToolItem(parent, SWT.PUSH);
      item.setImage(IconManager.getIcon(IconKey.TextIndentSmall));
      ShortcutSupport.setToolTipShortcut(item, "Indent Code",
          ActionId.CODE_EDITORS_INDENT_CODE);
      item.addSelectionListener(new SettingSelectionListener(this));
    }
    {
      ToolItem item = new ToolItem(parent, SWT.PUSH);
      item.setImage(IconManager.getIcon(IconKey.TextIndentRemoveSmall));
      ShortcutSupport.setToolTipShortcut(item, "Unindent Code",
          ActionId.CODE_EDITORS_DEDENT_CODE);
      item.addSelectionListener(new UnindentCodeListener(this));
    }
    if ((flags & FLAG_HELP) != 0) {
      helpItem = new ToolItem(parent, SWT.PUSH);
      helpItem.setImage(IconManager.getIcon(IconKey.HelpAlternate));
    }
  }

  /**
   * Get toolbar auto-suggest button.
   *
   * @return Button or null.
   */
  public ToolItem getAutoSuggestItem() {
    return autoSuggestItem;
  }

  /**
   * Register a listener on the auto-suggest button.
   *
   * @param type Type.
   * @param listener Listener.
   */
  public void addAutoSuggestListener(int type, Listener listener) {
    // The guard lets callers invoke this without checking flags; autoSuggestItem is null unless
    // FLAG_AUTO_SUGGEST was passed.
    if (UiThread.isAlive(autoSuggestItem)) {
      autoSuggestItem.addListener(type, listener);
    }
  }

  /**
   * Set tooltip text.
   *
   * @param text Tooltip text.
   */
  public void setAutoSuggestTooltip(String text) {
    if (UiThread.isAlive(autoSuggestItem)) {
      autoSuggestItem.setToolTipText(text);
    }
  }

  /**
   * Register a listener on the help button.
   *
   * @param type Type.
   * @param listener Listener.
   */
  public void addHelpListener(int type, Listener listener) {
    // Same guard as the auto-suggest setters; helpItem is null unless FLAG_HELP was passed.
    if (UiThread.isAlive(helpItem)) {
      helpItem.addListener(type, listener);
    }
  }

  /**
   * Set tooltip text.
   *
   * @param text Tooltip text.
   */
  public void setHelpTooltip(String text) {
    if (UiThread.isAlive(helpItem)) {
      helpItem.setToolTipText(text);
    }
  }

  /**
   * Create position label.
   */
  private void createPositionLabel() {
    positionLabel = new Label(labelComposite, SWT.NONE);
    // Starting text matches the format updatePositionText writes, so the label width does not jump
    // at the first caret move.
    positionLabel.setText("Lin 1, Col 1");
    positionLabel.setFont(FontFactory.getFont(ThemeFont.BOTTOM_TOOLBAR_LABEL_FONT,
        Display.getDefault()));
    UiThread.run(positionLabel, () -> {
      positionLabel.setBackground(editor.getViewer().getTextWidget().getBackground());
      positionLabel.setForeground(textColor);
    });
  }

  /**
   * Set the editor position text.
   *
   * @param text Position text.
   */
  public void setPosition(String text) {
    if (UiThread.isAlive(positionLabel)) {
      positionLabel.setText(text);
      // Relayout is needed because a longer text such as "Lin 120, Col 45" would otherwise be
      // clipped to the old label size.
      UiThread.run(positionLabel, () -> positionLabel.getParent().layout(true, true));
    }
  }

  // Keep the left margin in line with the editor's ruler width
  private void updateMargin() {
    // Ruler callbacks can arrive after the toolbar is gone, so this returns early instead of
    // touching disposed widgets.
    if (isDisposed()) {
      return;
    }
    
    int markerWidth = editor.getRulerWidth();
    int lineCount = editor.getContent().getLineCount();
    boolean resetCurrentMargin = false;
    // With no lines the margin is snapped back to the starting ruler width. Example: initial width
    // 20, ruler grows to 30 while there is text, so currentMargin becomes 30; later the content
    // has zero lines while the ruler still reports 30, so currentMargin returns to 20 and 20 is
    // applied.
    if (lineCount == 0 && markerWidth != this.initialMargin) {
      this.currentMargin = initialMargin;
      resetCurrentMargin = true;
    }
    
    if (markerWidth != currentMargin) {
      // When a reset happened, the value set above is kept instead of the ruler width.
      currentMargin = resetCurrentMargin ? currentMargin : markerWidth;
      if (UiThread.isDisposed(parentComposite)) {
        return;
      }

      // The margin write is posted to the UI thread and checks gridLayout because it runs later,
      // outside this call.
      UiThread.asyncExec(() -> {
        if (gridLayout != null) {
          gridLayout.marginLeft = currentMargin;
        }
      });
    }
  }
  
  private void updatePositionText() {
    if (isDisposed()) {
      return;
    }
    
    // Lines and columns are shown exactly as the editor reports them, with no extra offset added
    // here.
    setPosition("Lin " 
        + editor.getLine() 
        + ", Col " + editor.getColumn());
  }

  /**
   * Create error label.
   */
  private void createErrorLabel() {
    errorLabel = new Label(labelComposite, SWT.NONE);
    errorLabel.setText("No errors");
    errorLabel.setFont(FontFactory.getFont(ThemeFont.BOTTOM_TOOLBAR_LABEL_FONT,
        Display.getDefault()));
    UiThread.run(errorLabel, () -> {
      errorLabel.setBackground(editor.getViewer().getTextWidget().getBackground());
      errorLabel.setForeground(okColor);
    });
  }

  /**
   * Set the editor error message.
   *
   * @param text Error or parsing message.
   * @param isError If an error.
   */
  public void setStatus(String text, boolean isError) {
    if (UiThread.isAlive(errorLabel)) {
      errorLabel.setText(text);
      if (isError) {
        // Colour and text are set together so a message never shows in the colour of the previous
        // state.
        UiThread.run(errorLabel, () -> errorLabel.setForeground(errorColor));
      } else {
        UiThread.run(errorLabel, () -> errorLabel.setForeground(okColor));
      }
      // Relayout lets the label grow to fit longer messages.
      layout(true, true);
    }
  }

}
