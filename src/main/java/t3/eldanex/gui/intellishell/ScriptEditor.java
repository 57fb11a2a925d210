package t3.eldanex.gui.intellishell;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.banner.BannerType;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.BookmarkKind;
import t3.eldanex.gui.bookmarks.BookmarkStore;
import t3.eldanex.gui.model.JobUnit;
import app.utils.FileFilters;
import app.utils.TextUtils;
import t3.utils.editor.CodeFormat;
import t3.utils.editor.code.CodeEditor;
import t3.utils.editor.text.Debouncer;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.SaveChangesChoice;
import t3.utils.gui.dialogs.SaveChangesDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.lang.analysis.context.EditorContext;
import t3.utils.shell.parse.ShellParser;
import t3.utils.shell.parse.ShellToken;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;
import t3.utils.swt.FileSaveDialog;
import t3.utils.swt.UiThread;

/**
 * A content editor for shell scripts. It manages the run toolbar items and
 * the persisted state of the edited script.
 *
 * @see AbstractIntelliShellPanel
 */
public class ScriptEditor extends AbstractIntelliShellPanel implements ActionCallback {

  /**
   * Optionally, the file the script was loaded from.
   */
  private File file;

  /**
   * The name of the edited script.
   */
  private String name;

  /**
   * This is kept beside name, is restored and saved with the state, and each change calls
   * refreshDisplay.
   */
  private String displayName;

  /**
   * Flag indicating whether the content of the editor has changed since the last save point.
   */
  private boolean modified;

  /**
   * Flag indicating whether the script has been persisted.
   */
  private boolean persisted;

  /**
   * Flag indicating whether the editor has turned off optional features such as auto-completion
   * and syntax highlighting due to the script size exceeding the limit.
   */
  private boolean degraded;

  /**
   * The number of errors encountered during the last parse.
   */
  private int lastErrorCount;

  /**
   * Both debouncers wait 350 ms after the last change before reparsing, and each disposes itself
   * with the editor widget. statementModel parses the statement at the caret, and selectionModel
   * parses the selected text.
   */
  private final Debouncer statementModel;
  private final Debouncer selectionModel;

  /**
   * This is assigned in createRunItems. refreshRunItems reads it, so the super constructor must
   * create the run items before the first refreshRunItems call in this constructor.
   */
  private ToolItem runSelectionItem;

  /**
   * Maximum length (in characters) of a shell script up to which editor features such as auto-completion and
   * syntax highlighting are supported.
   */
  private static final int MAX_DOCUMENT_SIZE = 1048576;

  /**
   * This is set once by the first onShow. Later shows refresh content assist instead of
   * initializing again.
   */
  private boolean initialized = false;

  private static final String EDITOR_TYPE = "ScriptEditor";

  /**
   * Returns the editor registered for the given parent and controller, or creates a new one.
   *
   * @param parent The parent control.
   * @param controller The controller instance.
   * @return A <b>non-null</b> attached editor.
   */
  public static ScriptEditor getOrCreate(Composite parent, final IntelliShellController controller) {
    // The lookup key pairs the parent with the controller, so one editor exists per parent and
    // controller pair. A new editor is initialized only when none is registered.
    TabContext context = new TabContext("parent", parent,
                                         "controller", controller);
    ScriptEditor p =
        ActionCallback.find(ScriptEditor.class, context);
    if (p == null) {
      p = new ScriptEditor(parent, controller);
      p.initialize();
    }
    return p;
  }

  /**
   * Constructor.
   *
   * @param parent The parent control.
   * @param controller The controller instance.
   */
  public ScriptEditor(Composite parent, final IntelliShellController controller) {
    super(parent, controller, controller.isMultiScriptMode(), SWT.NONE);

    /*
     * Statement-at-cursor model
     *
     * Parses the statement at the caret position once edits have settled.
     */
    statementModel = new Debouncer(this::getStatementText, (s)-> {
      ShellParser parser = ShellParser.parse(s, controller.isMultiScriptMode());
      // The tokens of the reparsed statement get the start line of the full-document statement
      // that holds the caret, not their own line. The lookup goes through
      // getDebouncer().getLastValue(), so it may reflect a parse older than the text.
      parser.getStatements().forEach(tk -> tk.setLine(findStatementStartLine(tk)));
      return parser;
    }, 350L);
    getEditor().addDisposeListener((e)-> statementModel.dispose());

    /*
     * Selection model
     */
    selectionModel = new Debouncer(this::getSelectionText, (s)-> {
      ShellParser parser = ShellParser.parse(s, controller.isMultiScriptMode());
      // Each selected token gets its absolute one-based line, computed from the selection offset
      // plus the token's offset within the selected text.
      parser.getStatements().forEach(tk -> tk.setLine(findSelectionStartLine(tk)));
      return parser;
    }, 350L);
    getEditor().addDisposeListener((e)-> selectionModel.dispose());

    // Listener in charge of updating the run items whenever the selection changes.
    getEditor().getViewer().addSelectionChangedListener((e)-> {
      if (e.getSelection() instanceof TextSelection) {
        refreshRunItems();
      }
    });

    // The error banner is re-evaluated after every full-document parse.
    getDebouncer().addListener(this::updateSyntaxErrors);
    refreshRunItems();
    enableControls();
  }

  /**
   * Returns the start line of the parsed statement that spans the line of the caret.
   * @param tk The token being parsed.
   * @return The start line if a statement was found; {@code -1} otherwise or if a lookup error occurred.
   */
  private int findStatementStartLine(ShellToken tk) {
    try {
      StyledText st = getEditor().getViewer().getTextWidget();
      // The widget gives zero-based lines, so adding one makes the caret line one-based. This
      // matches the lines in the token ranges.
      int i = st.getLineAtOffset(st.getCaretOffset()) + 1;
      for (final ShellToken t : ((ShellParser) getDebouncer().getLastValue()).getStatements()) {
        org.antlr.v4.runtime.ParserRuleContext range = t.getContext();
        // The first token whose range spans the caret line wins. If statements overlap, the
        // earlier one in the list is used.
        if ((range.getStart().getLine() <= i) && (range.getStop().getLine() >= i)) {
          return range.getStart().getLine();
        }
      }
      return -1;
    } catch (Exception e) {
      // Any lookup failure, such as a parse result of an unexpected type, gives -1 instead of
      // breaking the parse.
      Logger.error(e.getMessage());
      return -1;
    }
  }

  /**
   * Returns the one-based line of the given token, relative to the start of the selection.
   * @param tk A token of the selected text.
   * @return A positive integer if successful; {@code -1} if a lookup error occurred.
   */
  private int findSelectionStartLine(ShellToken tk) {
    try {
      ISelection selection = getEditor().getViewer().getSelectionProvider().getSelection();
      // For example, a selection starting at offset 120 with a token at offset 5 looks up offset
      // 125, then adds one to the zero-based line.
      return getEditor().getViewer()
                        .getTextWidget()
                        .getLineAtOffset(((TextSelection)selection).getOffset()
                                         + tk.getStartOffset()) + 1;
    } catch (Exception e) {
      Logger.error(e.getMessage());
      return -1;
    }
  }
  /**
   * This restores an editor from persisted plugin state. It throws if the context lacks a parent
   * or a controller of the expected types.
   */
  public ScriptEditor(ScriptEditorPlugin plugin, TabContext context) {
    this((Composite)context.get("parent"), (IntelliShellController)context.get("controller"));
    restoreState(plugin);
  }

  protected void restoreState(ScriptEditorPlugin plugin) {
    // modified is restored last because setFile resets it to false. caretOffset, persisted and
    // modified must be present, or the unboxing throws.
    restoreUiState(plugin);
    getEditor().setText((String) plugin.get("content"));
    int caretOffset = (Integer) plugin.get("caretOffset");
    getEditor().getViewer().getTextWidget().setCaretOffset(caretOffset);
    this.name =  (String) plugin.get("name");
    this.displayName =  (String) plugin.get("displayName");
    setPersisted((Boolean) plugin.get("persisted"));
    String path = (String) plugin.get("file");
    if (path != null) {
      setFile(new File(path));
    }
    setModified((Boolean) plugin.get("modified"));
  }

  @Override
  void refreshRunItems() {
    super.refreshRunItems();
    // Run selection stays disabled even when the base class enables it, unless some text is
    // selected.
    runSelectionItem.setEnabled(runSelectionItem.isEnabled() && hasSelection());
  }

  /**
   * Returns the name of the script.
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the name of the script.
   */
  public void setName(String name) {
    this.name = name;
    refreshDisplay();
  }

  public void setDisplayName(String name) {
    this.displayName = name;
    refreshDisplay();
  }

  /**
   * Returns the optional file the script was loaded from.
   */
  public File getFile() {
    return file;
  }

  /**
   * Sets the optional file where the script is saved to.
   */
  public void setFile(File file) {
    this.file = file;
    // Binding a file counts as a save point. Because of this, callers that bind a file after
    // writing it need no separate setModified(false).
    this.modified = false;
    getController().clearStatus();
    // Only a file that already exists is added to the recent files list.
    if (file != null && this.file.exists()) {
      createStoreKeyObject().addRecentFile(file.getAbsolutePath());
    }
    // The host's file path is reset only for a persisted script. saveFileAs sets persisted before
    // it calls this method, so the new path reaches the host.
    if (file != null && persisted) {
      getDisplay().syncExec(()-> {
        getController().getHost().getHostState().reset();
        getController().getHost().getHostState().setFilePath(file.getAbsolutePath());
      });
    }
    refreshDisplay();
  }

  private BookmarkStore createStoreKeyObject() {
    return new BookmarkStore(BookmarkKind.INTELLISHELL.getStoreKey());
  }

  /**
   * Returns the text content of the script.
   */
  public String getText2() {
    return getEditorText();
  }

  /**
   * Sets the text content of the script.
   */
  public void setText2(String text) {
    CodeEditor editor = getEditor();
    editor.getDocument().set(text);
    editor.notifyChanged();
    // For non-empty text the caret is moved to the end. Null or empty text leaves the selection as
    // it is.
    if ((text != null) && (text.length() > 0)) {
      editor.select(text.length(), text.length());
    }
    refreshDisplay();
  }

  /**
   * Returns {@code true} if the content of the script has changed since the
   * last save point; returns {@code false} otherwise.
   */
  public boolean isModified() {
    return modified;
  }

  /**
   * Sets a flag indicating whether the content of the script has changed since
   * the last save point.
   */
  public void setModified(boolean modified) {
    // The host display is refreshed only on a false-to-true change, so repeated edits don't redraw
    // it each time. Clearing the flag never clears the host's modified mark here.
    final boolean wasModified = this.modified;
    this.modified = modified;
    getController().clearStatus();
    // Propagate the modification to the host state.
    if (modified) {
      getController().getHost().getHostState().markModified();
      if (!wasModified) {
        getController().getHost().refreshDisplay();
      }
    }
    refreshDisplay();
  }

  /**
   * Returns {@code true} if the script was persisted.
   */
  public boolean isPersisted() {
    return persisted;
  }

  /**
   * Sets a flag indicating whether the script was persisted.
   */
  public void setPersisted(boolean persisted) {
    this.persisted = persisted;
    refreshDisplay();
  }

  public void focusEditor2() {
    getEditor().getViewer().getTextWidget().setFocus();
  }

  /**
   * Verifies whether the script can be discarded, asking the user if needed, and
   * clears the host's modification flag if so.
   *
   * @return {@code true} if the editor can safely be closed; {@code false} otherwise.
   */
  @Override
  public boolean canDiscardScript() {
    // canDiscardScript may open save dialogs through isScriptEditable. The host's modified flag is
    // cleared only when discarding is allowed.
    boolean canDiscard = isScriptEditable();
    if (canDiscard) {
      getController().getHost().getHostState().clearModified();
    }
    return canDiscard;
  }

  /**
   * Verifies whether the script contained in this editor may be left without losing
   * changes. If the script is modified, the user is asked whether and where to save it.
   *
   * @return {@code true} if editing may continue; {@code false} if the save conflict
   *                      was not resolved.
   */
  @Override
  public boolean isScriptEditable() {
    // When the host saves its own state, the host decides alone, and this editor's modified flag
    // is ignored.
    if (getController().getHost().getHostState().isSaveToHost()) {
      return getController().getHost().canDiscardHostChanges();
    }
    if (!isModified()) {
      return true;
    }
    SaveChangesChoice choice = null;
    Shell shell = getShell();
    // A script already saved to a file gets only the save-to-file choice. Otherwise the user picks
    // between saving as a query or as a file.
    if (getController().getHost().getHostState().isSavedToFile()) {
      choice = SaveChangesDialogs.confirmSaveFile(shell, name);
      if (choice == SaveChangesChoice.SAVE_AS_FILE) {
        return saveFile();
      }
    } else {
      choice = SaveChangesDialogs.confirmSaveUnsavedQuery(shell, "script");
      if (choice == SaveChangesChoice.SAVE_AS_QUERY) {
        return saveScript();
      }
      if (choice == SaveChangesChoice.SAVE_AS_FILE) {
        return saveFile();
      }
    }
    // This is reached after a dialog that neither saved nor chose "do not save", so only
    // DO_NOT_SAVE allows leaving.
    return (choice == SaveChangesChoice.DO_NOT_SAVE);
  }

  @Override
  protected void onChanged() {
    if (!isDisposed()) {
      refreshDisplay();
    }
  }

  /** Shell helpers offered at the start of a statement, besides the server's metadata. */
  private static final List<String> SHELL_HELPERS = List.of("use", "show", "print", "printjson",
      "ObjectId", "ISODate", "NumberLong", "NumberDecimal", "UUID", "sleep", "cls", "t3edit", "t3run");

  @Override
  protected t3.utils.mongo.context.api.CompletionSource getCompletionSource() {
    return new t3.utils.mongo.context.api.CompletionSource() {
      @Override
      public String getDatabaseName() {
        // The shell's current database; before the shell runs, the database the tab was opened on.
        if (getController().engine != null && getController().engine.getDatabaseName() != null) {
          return getController().engine.getDatabaseName();
        }
        Object database = getController().getSupplier() != null ? getController().getSupplier().get() : null;
        return database instanceof String ? (String) database : null;
      }

      @Override
      public List<app.utils.HelpEntry> getEntries() {
        List<app.utils.HelpEntry> entries = new ArrayList<>();
        SHELL_HELPERS.forEach(name -> entries.add(new app.utils.HelpEntry(name, "shell-helper")));
        return entries;
      }
    };
  }

  @Override
  protected String getEditorText() {
    return getEditor().getDocument().get();
  }

  @Override
  protected IRegion getCurrentRegion() {
    CodeEditor editor = getEditor();
    int len = editor.getDocument().getLength();
    return new Region(0, len);
  }

  /**
   * Creates the text editor instance used by the editor.
   *
   * @param parent The parent control.
   * @return The newly created editor.
   */
  @Override
  protected CodeEditor createEditor(Composite parent) {
    CodeEditor editor = new CodeEditor(parent, SWT.NONE,
                                       CodeFormat.MEGASHELL,
                                       262,
                                       null,
                                       this::refreshRunItems);
    Menu menu = editor.getMenu();
    menu.addMenuListener(new EditorMenuListener(this, menu));
    return editor;
  }

  @Override
  protected EditorContext getEditorContext() {
    return getController().getErrorView();
  }

  /**
   * Saves the script to an associated file. If a file is not associated with the
   * editor, this method effectively delegates to {@code saveFileAs()}.
   *
   * @return {@code true} if the file was successfully written; {@code false} if
   *         the user canceled the save operation.
   */
  @Override
  protected boolean saveFile() {
    String text = getText2();

    // When embedded, hand the script body to the pending job unit and return...
    if (getController().isEmbedded()) {
      // In embedded mode with a pending job unit, the script body goes to that unit and no file is
      // written. Without a pending unit, the normal file path is used.
      JobUnit ju = getController().getPendingScript();
      if (null != ju) {
        ju.setScript(text);
        setPersisted(true);
        setModified(false);
        return true;
      }
    }

    // Otherwise, persist the script to the associated file...
    if ((file != null) && persisted) {
      if (writeFile(file, text)) {
        setPersisted(true);
        // Calling setFile again resets modified and refreshes the host file path after a
        // successful write.
        setFile(file);
        return true;
      }
      return false;
    }
    return saveFileAs();
  }

  @Override
  void showStatusMessage(String message) {
    getController().getHost().showStatus(message);
  }

  /** Shows the script's name on its tab in the host, with a star while it is modified. */
  void refreshDisplay() {
    String label = StringUtils.defaultString(displayName != null ? displayName : name);
    getController().getHost().setScriptTitle(this, modified ? "*" + label : label);
  }

  /** Whether the script has something to save: unsaved edits, or no save yet. */
  boolean canSave() {
    return isModified() || !isPersisted();
  }

  /** The name of the file the script is saved to, or the script's name if it has none. */
  String getSaveFileName() {
    return file != null ? file.getName() : getName();
  }

  @Override
  protected String getSaveDialogTitle() {
    return "Save file";
  }

  /**
   * Asks for a file and saves the current script to it. The dialog starts in the
   * directory of the current file, if any.
   *
   * @return {@code true} if the file was successfully written; {@code false} if
   *         the user canceled the save operation.
   */
  @Override
  protected boolean saveFileAs() {
    String startDirectory = null;
    if (file != null) {
      File f = file.getParentFile();
      if (f != null) {
        startDirectory = f.getAbsolutePath();
      }
    }
    FileSaveDialog dlg = new FileSaveDialog(getShell(), getSaveDialogTitle());
    dlg.addFilter(FileFilters.SCRIPT_FILES, FileFilters.ALL_FILES);
    // The dialog always suggests "untitled". The start folder is null when there is no current
    // file or it has no parent.
    String path = dlg.setFileName("untitled")
                     .setFilterPath(startDirectory)
                     .open();
    if (path == null) {
      return false;
    }
    String text = getText2();
    File f = new File(path);
    if (writeFile(f, text)) {
      // This is set directly before setFile, because setFile pushes the path to the host only when
      // persisted is true.
      persisted = true;
      setFile(f);
      return true;
    }
    return false;
  }

  /**
   * Opens the script file at the given path through the controller.
   *
   * @see t3.eldanex.gui.intellishell.AbstractIntelliShellPanel#openFile(java.lang.String)
   */
  @Override
  void openFile(String path) {
    // Only multi-script mode asks about discarding first. A refusal cancels the open.
    if (getController().isMultiScriptMode()) {
      if (!canDiscardScript()) {
        return;
      }
    }
    try {
      File f = new File(path);
      getController().openFile(f);
    } catch (NullPointerException npe) {
      getController().getHost().showError("Error Opening File", "Could not open file '" + path + "'", npe);
    }
  }

  /**
   * Returns the title for the save query dialog.
   *
   * @see t3.eldanex.gui.intellishell.AbstractIntelliShellPanel#getSaveAsTitle()
   */
  @Override
  protected String getSaveAsTitle() {
    return "Save Script As ...";
  }

  /**
   * Returns an up-to-date parse model for the statement at the caret.
   *
   * @return The parsed statement.
   */
  protected ShellParser getStatementModel() {
    return (ShellParser) statementModel.getValue();
  }

  /**
   * Returns the up-to-date statement at the current caret position.
   *
   * @return a non-null string, possibly but not necessarily empty.
   */
  protected String getStatementText() {
    ShellToken tk = getQueryAtCaret(false);
    if (tk == null) {
      return "";
    }
    // The offsets come from the token at the caret. This method returns an empty string when there
    // is none, so parsing never gets null.
    return getEditorText().substring(tk.getStartOffset(), tk.getEndOffset());
  }

  /**
   * Returns an up-to-date parse model for the current selection.
   *
   * @return The parse model for the currently selected text.
   */
  protected ShellParser getSelectionModel() {
    return (ShellParser) selectionModel.getValue();
  }

  /**
   * Returns the up-to-date selection in the editor panel.
   *
   * @return the current selection.
   */
  protected String getSelectionText() {
    return getEditor().getSelectedText();
  }

  /**
   * Returns {@code true} if the user selected some text; {@code false} if it would be empty.
   *
   * @return {@code true} if the underlying {@code String} is not empty.
   */
  protected boolean hasSelection() {
    // This assumes getSelectedText returns an empty string, not null, when nothing is selected.
    return !getSelectionText().isEmpty();
  }

  /**
   * Runs the entire script.
   */
  final void runScript() {
    // If the parser reported errors, show them and return.
    ShellParser query = getCurrentQuery();
    // The full script is run only if the parse found no errors. Otherwise the errors are shown and
    // nothing is started.
    List errors = query.getErrors();
    if (!errors.isEmpty()) {
      getController().addResults(errors);
      return;
    }
    // Verify that there is something to execute.
    if (StringUtils.isBlank(query.getText())) {
      MessageDialogs.showWarning(getShell(),
                                 "Script contains no executable commands",
                                 "The script you are attempting to run contains no executable commands.");
    } else {
      if (getController().isMultiScriptMode()) {
        getController().executeCommand(query, true);
      } else {
        // Outside multi-script mode the script runs by name through the controller, not from the
        // parsed query.
        getController().runEscapedScript(name);
      }
    }
    // The host is updated after a run, after a blank-script warning, and also when nothing ran.
    getController().getHost().updateAfterRun();
  }

  /**
   * Runs the statement at the cursor position.
   */
  final void runStatementAtCursor() {
    ShellParser query = getStatementModel();
    List errors = query.getErrors();
    if (!errors.isEmpty()) {
      getController().addResults(errors);
    } else {
      // Verify that there is something to execute.
      if (StringUtils.isBlank(query.getText())) {
        MessageDialogs.showWarning(getShell(),
                                   "No executable commands at cursor",
                                   "There are no executable commands at the current cursor position.");
        return;
      }
      getController().executeCommand(query, true);
    }
  }

  /**
   * Runs the selected text, or the entire script if the selection is empty.
   */
  final void runSelection() {
    ShellParser query = getSelectionModel();
    // If the parser reported errors, show them and return...
    List errors = query.getErrors();
    if (!errors.isEmpty()) {
      getController().addResults(errors);
      return;
    }
    // Verify that there is something to execute.
    if (StringUtils.isEmpty(query.getText())) {
      runScript();
    } else if (StringUtils.isBlank(query.getText())) {
      MessageDialogs.showWarning(getShell(),
                                 "Selection contains no executable commands",
                                 "The selection you are attempting to run contains no executable commands.");
    } else {
      getController().executeCommand(query, true);
    }
  }

  /**
   * Updates the degraded flag of the editor instance. If the flag changes, a banner
   * describing the behavior of the editor is shown or hidden.
   */
  private void updateDegradedMode() {
    // Above MAX_DOCUMENT_SIZE characters (1048576), the editor locks and a banner is shown. It
    // unlocks once the length is back at or below the limit. The flag keeps the banner from being
    // shown twice.
    int len = getEditor().getDocument().getLength();
    if (degraded) {
      if (len <= MAX_DOCUMENT_SIZE) {
        unlockEditor();
        hideBanner(BannerType.SCRIPT_EDITOR_DEGRADES_ON_BIG_DOCUMENT);
        degraded = false;
      }
    } else if (len > MAX_DOCUMENT_SIZE) {
      lockEditor();
      String text = TextUtils.formatByteSize(MAX_DOCUMENT_SIZE);
      showBanner(BannerType.SCRIPT_EDITOR_DEGRADES_ON_BIG_DOCUMENT,
                 "The size of the script exceeds the limit of " + text
                 + ". Some editor features such as auto-completion and syntax highlighting are not available.");
      degraded = true;
    }
  }

  private void updateSyntaxErrors() {
    // Error counting is skipped while degraded. The banner shows above 100 errors and hides only
    // when the count drops from above 100 to 100 or less.
    if (!degraded) {
      int currentErrorCount = getCurrentQueryOrDefault().getErrors().size();
      if ((lastErrorCount > 100) && (currentErrorCount <= 100)) {
        hideBanner(BannerType.SCRIPT_EDITOR_SYNTAX_ERRORS_ABOVE_LIMIT);
      }
      if (currentErrorCount > 100) {
        showBanner(BannerType.SCRIPT_EDITOR_SYNTAX_ERRORS_ABOVE_LIMIT,
            "The number of errors in the script (" + currentErrorCount
            + ") exceeds the limit of 100. Some errors won't be shown, until others are resolved.");
      }
      lastErrorCount = currentErrorCount;
    }
  }

  @Override
  protected void onFileLoaded() {
    // When embedded, keep the pending job unit's script body in sync...
    if (getController().isEmbedded()) {
      // The pending job unit is synced from the loaded text before marking it modified, so the
      // embedded copy matches the editor.
      if (null != getController().getPendingScript()) {
        getController().getPendingScript().setScript(getEditor().getText());
      }
    }
    setModified(true);

    // The size check and run-item refresh are deferred so they see the loaded document.
    UiThread.runLater(this, (Runnable) ()-> {
      updateDegradedMode();
      refreshRunItems();
    });
  }

  @Override
  protected void createToolbar(ToolBar toolbar) {
    ToolItem formatScriptItem = new ToolItem(toolbar, SWT.PUSH);
    formatScriptItem.setImage(IconManager.getIcon(IconKey.TextFormat));
    ShortcutSupport.setToolTipShortcut(formatScriptItem, "Format Code", ActionId.CODE_EDITORS_FORMAT_SCRIPT);
    formatScriptItem.addSelectionListener(new FormatCodeAction(this));

    ToolItem indentItem = new ToolItem(toolbar, SWT.PUSH);
    indentItem.setImage(IconManager.getIcon(IconKey.TextIndent));
    ShortcutSupport.setToolTipShortcut(indentItem, "Indent Code", ActionId.CODE_EDITORS_INDENT_CODE);
    indentItem.addSelectionListener(new SelectionActionListener(this));

    ToolItem unindentItem = new ToolItem(toolbar, SWT.PUSH);
    unindentItem.setImage(IconManager.getIcon(IconKey.TextIndentRemove));
    ShortcutSupport.setToolTipShortcut(unindentItem, "Unindent Code", ActionId.CODE_EDITORS_DEDENT_CODE);
    unindentItem.addSelectionListener(new ExecuteActionListener(this));
  }

  public void disableEditorActions() {
    if (getController().isEmbedded()) {
      // Only in embedded mode are the toolbar items disabled, and their selection listeners are
      // removed, so pressing them again does nothing.
      for (Object o : toolItems) {
        if (o instanceof MenuItem) {
          ((MenuItem)o).setEnabled(false);
        }
        if (o instanceof ToolItem) {
          ToolItem item = ((ToolItem)o);
          item.setEnabled(false);
          // Remove the listeners attached to the toolitem.
          Listener[] listeners = item.getListeners(SWT.Selection);
          // The listeners are copied into an array first, so removing them while looping does not
          // change the array being iterated.
          for (int i = 0; i < listeners.length; i ++) {
            item.removeListener(SWT.Selection, listeners[i]);
          }
        }
      }
    }
  }

  /**
   * Configures the save button.
   *
   * @param item The save toolitem, passed as an argument for convenience.
   */
  @Override
  protected void configureSaveItem(ToolItem item) {
    ShortcutSupport.setToolTipShortcut(item, "Save the current script",
        ActionId.MAIN_MENU_FILE_SAVE_FILE);
  }

  /**
   * Sets the text labels of the menu items on the file menu.
   */
  @Override
  protected void setMenuTexts(MenuItem save, MenuItem saveAs) {
    save.setText("Save script");
    saveAs.setText("Save script as...");
  }

  /**
   * Configures the open button.
   *
   * @param item The open toolitem, passed as an argument for convenience.
   */
  @Override
  protected void configureOpenItem(ToolItem item) {
    ShortcutSupport.setToolTipShortcut(item, "Open a script",
        ActionId.MAIN_MENU_FILE_OPEN_FILE);
  }

  /**
   * Configures the run button.
   *
   * @param item The run toolitem, passed as an argument for convenience.
   */
  @Override
  protected void configureRunItem(ToolItem item) {
    ShortcutSupport.setToolTipShortcut(item, "Run entire script",
        ActionId.INTELLISHELL_RUN_SCRIPT);
    item.addSelectionListener(new RunScriptListener(this));
  }

  /**
   * Creates the "run statement at cursor" and "run selection" toolbar items.
   */
  @Override
  protected List createRunItems(ToolBar toolbar) {
    List toolbarItems = new ArrayList();
    ToolItem runAtCursorItem = new ToolItem(toolbar, SWT.PUSH);
    runAtCursorItem.setImage(IconManager.getIcon(getController().isEmbedded()
                                           ? IconKey.RunAtCursorRawShell
                                           : IconKey.RunAtCursor));
    ShortcutSupport.setToolTipShortcut(
        runAtCursorItem, "Run statement at cursor", ActionId.INTELLISHELL_RUN_STATEMENT_AT_CURSOR);
    runAtCursorItem.addSelectionListener(new RunAtCursorListener(this));
    toolbarItems.add(runAtCursorItem);
    toolbarButtonNames.register(runAtCursorItem, "IS_TOOLBAR_BUTTON_RUN_STATEMENT_AT_CURSOR");

    runSelectionItem = new ToolItem(toolbar, SWT.PUSH);
    runSelectionItem.setImage(IconManager.getIcon(getController().isEmbedded()
                                                  ? IconKey.RunSelectionRawShell
                                                  : IconKey.RunSelection));
    ShortcutSupport.setToolTipShortcut(runSelectionItem, "Run selection", ActionId.INTELLISHELL_RUN_SELECTION);

    runSelectionItem.addSelectionListener(new RunSelectedTextListener(this));
    toolbarItems.add(runSelectionItem);
    toolbarButtonNames.register(runSelectionItem, "IS_TOOLBAR_BUTTON_RUN_SELECTION");
    return toolbarItems;
  }

  /**
   * Updates UI and content.
   */
  void refresh() {
    openLoadedScriptsView();
  }

  /**
   * Called each time the view is shown. When shown for the
   * first time, the one-time initialization is performed;
   * afterwards, content assist is refreshed instead.
   */
  @Override
  void onShow() {
    super.onShow();
    if (! initialized) {
      initializeOnce();
      initialized = true;
    } else {
      // On later shows, content assist is refreshed with initialized, which is true by then.
      refreshContentAssist(initialized);
    }
    refreshRunItems();
    refreshLayout();
    openLoadedScriptsView();
  }

  void refreshAfterRun() {
    refreshRunItems();
    openLoadedScriptsView();
    getController().stopRunningItem();
  }

  void refreshToolbar() {
    refreshRunItems();
  }

  void refreshEditorState() {
    refreshRunItems();
  }

  @Override
  void bindShortcuts(ShortcutTable registry) {
    super.bindShortcuts(registry);
    // Closing and switching to the terminal apply only outside multi-script mode. Showing the
    // output tab applies only in multi-script mode.
    registry.bindCommand(ActionId.INTELLISHELL_CLOSE_SCRIPT)
            .when((Predicate<Void>) v -> !getController().isMultiScriptMode())
            .run(()-> {
              if (canDiscardScript()) {
                getController().closeScript(name, false);
              }
            });
    registry.bindCommand(ActionId.INTELLISHELL_SWITCH_TERMINAL_SCRIPT)
            .when((Predicate<Void>) v -> !getController().isMultiScriptMode())
            .run(()-> getController().prepareRun());
    registry.bindCommand(ActionId.INTELLISHELL_SHOW_SHELL_OUTPUT_TAB)
            .when((Predicate<Void>) v -> getController().isMultiScriptMode())
            .run(()-> getController().prepareRun());

    // Run script
    registry.bindCommand(ActionId.INTELLISHELL_RUN_SCRIPT)
            .run(this::runScript);
    registry.bindCommand(ActionId.INTELLISHELL_RUN_STATEMENT_AT_CURSOR)
            .run(this::runStatementAtCursor);
    // This runs only when text is selected, so it never falls back to the whole script the way
    // runSelection does.
    registry.bindCommand(ActionId.INTELLISHELL_RUN_SELECTION).run(()-> {
              if (hasSelection()) {
                runSelection();
              }
            });
    Runnable r = ()-> {
      if (hasSelection()) {
        runSelection();
      } else {
        runStatementAtCursor();
      }
    };
    registry.bindCommand(ActionId.INTELLISHELL_RUN_SELECTION_OR_STATEMENT_AT_CURSOR).run(r);
    // This command calls runSelection directly, which runs the whole script when the selection is
    // empty.
    registry.bindCommand(ActionId.INTELLISHELL_RUN_SELECTION_OR_SCRIPT).run(this::runSelection);
  }

  /**
   * Replaces the document content with the text of the given bookmark.
   */
  @Override
  protected void loadBookmark(Bookmark event) {
    getEditor().getDocument().set(event.toString());
  }

  public static String getSubordinateStateKey() {
    return "scriptEditor";
  }

  @Override
  public AbstractQueryBuilder getState() {
    ScriptEditorPlugin plugin = new ScriptEditorPlugin();
    saveUiState(plugin);
    // Keys for null values are left out. restoreState expects caretOffset, modified and persisted
    // to always be written.
    if (getEditorText() != null) {
      plugin.put("content", getEditorText());
    }
    plugin.put("caretOffset", getEditor().getViewer().getTextWidget().getCaretOffset());
    if (this.name != null) {
      plugin.put("name", this.name);
    }
    if (this.displayName != null) {
      plugin.put("displayName", this.displayName);
    }
    if (this.file != null) {
      plugin.put("file", this.file.getAbsolutePath());
    }
    plugin.put("modified", this.modified);
    plugin.put("persisted", this.persisted);
    return plugin;
  }
}
