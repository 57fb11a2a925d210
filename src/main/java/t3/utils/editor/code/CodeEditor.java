package t3.utils.editor.code;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.pmw.tinylog.Logger;

import app.utils.gui.ContextMenuItem;
import app.utils.gui.TextUndoHistory;
import t3.eldanex.gui.banner.BannerType;
import t3.utils.editor.CodeFormat;
import t3.utils.editor.actions.CopyAction;
import t3.utils.editor.actions.CutAction;
import t3.utils.editor.actions.EditAction;
import t3.utils.editor.actions.PasteAction;
import t3.utils.editor.actions.RedoAction;
import t3.utils.editor.actions.SelectAllAction;
import t3.utils.editor.actions.UndoAction;
import t3.utils.gui.icons.IconManager;
import t3.utils.shortcut.ShortcutSupport;

/**
 * Source editor used for queries, scripts, functions and read-only code views: a JFace
 * {@link SourceViewer} with keyword/string highlighting for its {@link CodeFormat}, an optional
 * line-number ruler, content assist (Ctrl+Space), a banner strip and an edit context menu.
 * <p>
 * Editor flags: {@link #READ_ONLY} makes the text read-only, {@link #LINE_NUMBERS} shows the
 * line-number ruler and {@link #WORD_WRAP} starts with word wrap on.
 */
public class CodeEditor extends Composite {
    /** Flag: the text cannot be edited. */
    public static final int READ_ONLY = 1;
    /** Flag: a line-number ruler is shown. */
    public static final int LINE_NUMBERS = 2;
    /** Flag: lines wrap at the editor width. */
    public static final int WORD_WRAP = 0x40;

    private static final String[] JS_KEYWORDS = {"function", "return", "var", "let", "const", "if", "else", "for",
            "while", "do", "new", "this", "true", "false", "null", "undefined", "typeof", "in", "of", "break",
            "continue", "switch", "case", "default", "try", "catch", "finally", "throw", "db", "use", "show",
            "ObjectId", "ISODate", "NumberLong", "NumberInt", "NumberDecimal"};
    private static final String[] SQL_KEYWORDS = {"select", "from", "where", "and", "or", "not", "order", "by",
            "group", "having", "limit", "offset", "as", "asc", "desc", "in", "like", "is", "null", "join", "on",
            "distinct", "count", "sum", "avg", "min", "max", "insert", "update", "delete", "into", "values", "set"};
    private static final String[] PY_KEYWORDS = {"def", "return", "import", "from", "as", "if", "elif", "else",
            "for", "while", "in", "None", "True", "False", "and", "or", "not", "class", "with", "print"};

    private final SourceViewer viewer;
    private final IDocument document = new Document();
    private final Object context;
    private final Runnable onChange;
    private final ContentAssistant assistant = new ContentAssistant();
    private final List<Runnable> caretListeners = new ArrayList<>();
    private final List<Runnable> rulerListeners = new ArrayList<>();
    private final Map<BannerType, Label> banners = new EnumMap<>(BannerType.class);
    private CodeFormat format;
    private IContentAssistProcessor processor;
    private Object editorContext;
    private Menu contextMenu;
    private int rulerWidth;
    private boolean editable;

    public CodeEditor(Composite parent, int style, CodeFormat format, int flags) {
        this(parent, style, format, flags, null, null);
    }

    /**
     * @param context a completion model or listener for the editor's owner (a
     *                {@link MultilineEditorListener} is told of word-wrap changes)
     */
    public CodeEditor(Composite parent, int style, CodeFormat format, int flags, Object context) {
        this(parent, style, format, flags, context, null);
    }

    /**
     * @param onChange run after each change of the text
     */
    public CodeEditor(Composite parent, int style, CodeFormat format, int flags, Object context, Runnable onChange) {
        super(parent, style & SWT.BORDER);
        this.format = format == null ? CodeFormat.NO_LANGUAGE : format;
        this.context = context;
        this.onChange = onChange;
        this.editable = (flags & READ_ONLY) == 0;

        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        setLayout(layout);

        CompositeRuler ruler = null;
        final boolean hasRuler = (flags & LINE_NUMBERS) != 0;
        if (hasRuler) {
            ruler = new CompositeRuler();
            ruler.addDecorator(0, new LineNumberRulerColumn());
        }
        int viewerStyle = SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | ((flags & WORD_WRAP) != 0 ? SWT.WRAP : 0);
        viewer = new SourceViewer(this, ruler, viewerStyle);
        viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.configure(new Configuration());
        viewer.setDocument(document);
        viewer.setEditable(editable);
        StyledText text = viewer.getTextWidget();
        text.setFont(org.eclipse.jface.resource.JFaceResources.getTextFont());
        text.setWordWrap((flags & WORD_WRAP) != 0);
        text.addCaretListener(e -> caretListeners.forEach(Runnable::run));
        text.addModifyListener(e -> {
            int width = hasRuler ? computeRulerWidth() : 0;
            if (width != rulerWidth) {
                rulerWidth = width;
                rulerListeners.forEach(Runnable::run);
            }
            if (this.onChange != null) {
                this.onChange.run();
            }
        });
        text.addVerifyKeyListener(e -> {
            if (e.keyCode == ' ' && (e.stateMask & SWT.MOD1) != 0) {
                e.doit = false;
                if (viewer.canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS)) {
                    viewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
                }
            }
        });
        rulerWidth = hasRuler ? computeRulerWidth() : 0;

        contextMenu = buildContextMenu(new Menu(text));
        text.setMenu(contextMenu);
        if (context instanceof IContentAssistProcessor) {
            setContentAssistProcessor((IContentAssistProcessor) context);
        }
    }

    private int computeRulerWidth() {
        int digits = Math.max(2, String.valueOf(Math.max(1, document.getNumberOfLines())).length());
        return digits * 8 + 8;
    }

    /**
     * Fills the context menu with the edit actions. Subclasses add their own entries after these.
     */
    protected Menu buildContextMenu(Menu menu) {
        StyledText text = viewer.getTextWidget();
        if (editable) {
            TextUndoHistory.forText(text); // the Undo item's history records from the start
        }
        EditAction[] actions = {new UndoAction(text), new RedoAction(text), null, new CutAction(text),
                new CopyAction(text), new PasteAction(text), null, new SelectAllAction(text)};
        for (EditAction action : actions) {
            if (action == null) {
                new MenuItem(menu, SWT.SEPARATOR);
                continue;
            }
            MenuItem item = new ContextMenuItem(menu, SWT.PUSH);
            item.setText(action.getDescription());
            if (action.getIcon() != null) {
                item.setImage(IconManager.getIcon(action.getIcon()));
            }
            if (action.getCommandId() != null) {
                ShortcutSupport.setMenuAccelerator(item, action.getCommandId());
                // GTK runs no pop-up menu's accelerators, and StyledText has no undo or select-all key.
                text.addVerifyKeyListener(e -> {
                    int key = ShortcutSupport.normalizeKeyCode(e.keyCode);
                    if (e.doit && action.getCommandId().matches(key, e.stateMask)) {
                        e.doit = false;
                        action.execute();
                    }
                });
            }
            item.addListener(SWT.Selection, e -> action.execute());
        }
        return menu;
    }

    public Menu getContextMenu() {
        return contextMenu;
    }

    @Override
    public Menu getMenu() {
        return contextMenu;
    }

    public SourceViewer getViewer() {
        return viewer;
    }

    public SourceViewer getSourceViewer() {
        return viewer;
    }

    public SourceViewer getTextViewer() {
        return viewer;
    }

    public StyledText getStyledText() {
        return viewer.getTextWidget();
    }

    public StyledTextContent getContent() {
        return viewer.getTextWidget().getContent();
    }

    public IDocument getDocument() {
        return document;
    }

    public String getText() {
        return document.get();
    }

    public void setText(String text) {
        document.set(text == null ? "" : text);
    }

    /** Same as {@link #setText(String)}; kept for the word-wrap dialog that recreates the editor. */
    public void setContent(String text) {
        setText(text);
    }

    public String getSelectedText() {
        return viewer.getTextWidget().getSelectionText();
    }

    public int[] getSelectionRange() {
        Point p = viewer.getSelectedRange();
        return new int[] {p.x, p.y};
    }

    public void setSelectionRange(int[] range) {
        if (range != null && range.length == 2) {
            viewer.setSelectedRange(range[0], range[1]);
        }
    }

    /** Selects from start to end offset (end exclusive). */
    public void select(int start, int end) {
        viewer.getTextWidget().setSelection(start, end);
    }

    public void setSelection(int start, int end) {
        select(start, end);
    }

    public void setCaretOffset(int offset) {
        StyledText text = viewer.getTextWidget();
        text.setCaretOffset(Math.max(0, Math.min(offset, text.getCharCount())));
    }

    public void setTopIndex(int index) {
        viewer.getTextWidget().setTopIndex(index);
    }

    /** 1-based line of the caret. */
    public int getLine() {
        StyledText text = viewer.getTextWidget();
        return text.getLineAtOffset(text.getCaretOffset()) + 1;
    }

    /** 1-based column of the caret. */
    public int getColumn() {
        StyledText text = viewer.getTextWidget();
        int offset = text.getCaretOffset();
        return offset - text.getOffsetAtLine(text.getLineAtOffset(offset)) + 1;
    }

    public int getLineHeight() {
        return viewer.getTextWidget().getLineHeight();
    }

    /** The document line that holds the offset. */
    public int getSectionIndex(int offset) {
        try {
            return document.getLineOfOffset(Math.min(offset, document.getLength()));
        } catch (BadLocationException e) {
            return 0;
        }
    }

    public int getSectionOffset(int section) {
        try {
            return document.getLineOffset(section);
        } catch (BadLocationException e) {
            return 0;
        }
    }

    public int getSectionLength(int section) {
        try {
            return document.getLineLength(section);
        } catch (BadLocationException e) {
            return 0;
        }
    }

    public int getRulerWidth() {
        return rulerWidth;
    }

    public void onCaretMoved(Runnable listener) {
        caretListeners.add(listener);
    }

    public void onRulerChanged(Runnable listener) {
        rulerListeners.add(listener);
    }

    public void addEditorFocusListener(FocusListener listener) {
        viewer.getTextWidget().addFocusListener(listener);
    }

    public void addModifyListener(ModifyListener listener) {
        viewer.getTextWidget().addModifyListener(listener);
    }

    /** Same as {@link #addModifyListener(ModifyListener)}. */
    public void addListener(ModifyListener listener) {
        addModifyListener(listener);
    }

    @Override
    public void addKeyListener(KeyListener listener) {
        viewer.getTextWidget().addKeyListener(listener);
    }

    @Override
    public boolean setFocus() {
        // While the editor is disposed, SWT may move the focus to it after its viewer let go of the text.
        StyledText text = viewer.getTextWidget();
        return text == null ? false : text.setFocus();
    }

    /** Tells the owner that the text was changed programmatically. */
    public void notifyChanged() {
        if (onChange != null) {
            onChange.run();
        }
        caretListeners.forEach(Runnable::run);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        viewer.setEditable(editable);
    }

    /** Makes the text read-only while a job runs. */
    public void lock() {
        viewer.setEditable(false);
    }

    /** Restores the editability set before {@link #lock()}. */
    public void unlock() {
        viewer.setEditable(editable);
    }

    /** Clears the text and the undo history. */
    public void reset() {
        document.set("");
        if (viewer.getUndoManager() != null) {
            viewer.getUndoManager().reset();
        }
    }

    public void setFormat(CodeFormat format) {
        this.format = format == null ? CodeFormat.NO_LANGUAGE : format;
        refresh();
    }

    public CodeFormat getFormat() {
        return format;
    }

    /** Re-highlights the whole text. */
    public void refresh() {
        viewer.unconfigure();
        viewer.configure(new Configuration());
        viewer.setEditable(viewer.getTextWidget().getEditable());
        viewer.invalidateTextPresentation();
    }

    /** Re-reads the document into the widget after a change of format or content. */
    public void updateContent() {
        viewer.invalidateTextPresentation();
        viewer.getTextWidget().redraw();
    }

    public void setMargins(int leftRight, int topBottom) {
        viewer.getTextWidget().setMargins(leftRight, topBottom, leftRight, topBottom);
    }

    public void setTabWidth(int width) {
        viewer.getTextWidget().setTabs(width);
    }

    public boolean isWordWrap() {
        return viewer.getTextWidget().getWordWrap();
    }

    public void setWordWrap(boolean wrap) {
        viewer.getTextWidget().setWordWrap(wrap);
        if (context instanceof MultilineEditorListener) {
            ((MultilineEditorListener) context).setWordWrap(wrap);
        }
    }

    public void toggleWordWrap() {
        setWordWrap(!isWordWrap());
    }

    /** Indents the selected lines by one level. */
    public void performAction() {
        if (viewer.canDoOperation(ITextOperationTarget.SHIFT_RIGHT)) {
            viewer.doOperation(ITextOperationTarget.SHIFT_RIGHT);
        }
    }

    /** Removes one level of indentation from the selected lines. */
    public void execute() {
        if (viewer.canDoOperation(ITextOperationTarget.SHIFT_LEFT)) {
            viewer.doOperation(ITextOperationTarget.SHIFT_LEFT);
        }
    }

    public IContentAssistProcessor getContentAssistProcessor() {
        return processor;
    }

    public void setContentAssistProcessor(IContentAssistProcessor processor) {
        this.processor = processor;
        assistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
        assistant.enableAutoActivation(processor != null);
    }

    /** Replaces the completion model: it becomes the editor's context and gives its proposals. */
    public void setProposalProvider(IContentAssistProcessor provider) {
        setEditorContext(provider);
        setContentAssistProcessor(provider);
    }

    /** The context (error view or completion model) the owner attaches to the editor. */
    public void setEditorContext(Object editorContext) {
        this.editorContext = editorContext;
    }

    public Object getEditorContext() {
        return editorContext != null ? editorContext : context;
    }

    /** Formats JSON text with two-space indentation; other formats are left as they are. */
    public void formatCode() {
        if (format != CodeFormat.JAVA_JSON) {
            return;
        }
        try {
            Object value = org.bson.Document.parse("{\"v\":" + getText() + "}").get("v");
            String json = value instanceof org.bson.Document
                    ? ((org.bson.Document) value).toJson(org.bson.json.JsonWriterSettings.builder().indent(true).build())
                    : getText();
            setText(json);
        } catch (RuntimeException e) {
            Logger.debug("Code not formatted: {}", e.getMessage());
        }
    }

    /** Shows a message above the text, once per type. */
    public void showBanner(BannerType type, String message) {
        Label banner = banners.get(type);
        if (banner == null || banner.isDisposed()) {
            banner = new Label(this, SWT.WRAP);
            banner.moveAbove(viewer.getControl());
            banner.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
            banner.setBackground(getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
            banner.setForeground(getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
            banners.put(type, banner);
        }
        banner.setText(message);
        layout(true, true);
    }

    public void hideBanner(BannerType type) {
        Label banner = banners.remove(type);
        if (banner != null && !banner.isDisposed()) {
            banner.dispose();
            layout(true, true);
        }
    }

    private String[] keywords() {
        switch (format) {
            case SQL:
                return SQL_KEYWORDS;
            case PYTHON:
            case RUBY:
                return PY_KEYWORDS;
            case NO_LANGUAGE:
                return new String[0];
            default:
                return JS_KEYWORDS;
        }
    }

    /** Highlighting and content assist for the current format. */
    private final class Configuration extends SourceViewerConfiguration {
        @Override
        public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
            PresentationReconciler reconciler = new PresentationReconciler();
            DefaultDamagerRepairer dr = new DefaultDamagerRepairer(createScanner());
            reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
            reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
            return reconciler;
        }

        @Override
        public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
            return assistant;
        }

        /** Keeps the line's indent on Enter; a bracket or quote typed over a selection replaces it, not wraps it. */
        @Override
        public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String contentType) {
            return new IAutoEditStrategy[] {new DefaultIndentLineAutoEditStrategy()};
        }
    }

    private RuleBasedScanner createScanner() {
        RuleBasedScanner scanner = new RuleBasedScanner();
        if (format == CodeFormat.NO_LANGUAGE) {
            return scanner;
        }
        Display display = Display.getCurrent();
        Token keyword = new Token(new TextAttribute(new Color(display, 127, 0, 85), null, SWT.BOLD));
        Token string = new Token(new TextAttribute(new Color(display, 42, 0, 255)));
        Token comment = new Token(new TextAttribute(new Color(display, 63, 127, 95)));
        Token number = new Token(new TextAttribute(new Color(display, 9, 134, 88)));
        boolean caseless = format == CodeFormat.SQL;
        WordRule words = new WordRule(new IWordDetector() {
            @Override
            public boolean isWordStart(char c) {
                return Character.isJavaIdentifierStart(c);
            }

            @Override
            public boolean isWordPart(char c) {
                return Character.isJavaIdentifierPart(c);
            }
        }, Token.UNDEFINED, caseless);
        for (String word : keywords()) {
            words.addWord(word, keyword);
        }
        List<IRule> rules = new ArrayList<>();
        rules.add(format == CodeFormat.SQL ? new EndOfLineRule("--", comment)
                : format == CodeFormat.PYTHON || format == CodeFormat.RUBY ? new EndOfLineRule("#", comment)
                : new EndOfLineRule("//", comment));
        rules.add(new MultiLineRule("/*", "*/", comment));
        rules.add(new SingleLineRule("\"", "\"", string, '\\'));
        rules.add(new SingleLineRule("'", "'", string, '\\'));
        rules.add(words);
        rules.add(new NumberRule(number));
        scanner.setRules(rules.toArray(new IRule[0]));
        return scanner;
    }
}
