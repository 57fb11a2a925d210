package t3.eldanex.gui.aihelp;

import static t3.utils.swt.GridDataBuilder.filledGridData;
import static t3.utils.swt.GridDataBuilder.labelData;
import static t3.utils.swt.LayoutFactory.equalGridLayout;
import static t3.utils.swt.LayoutFactory.gridLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.aggregation.AggregationEditorPanel;
import t3.eldanex.gui.aihelp.Palette;
import t3.eldanex.gui.aihelp.PromptUtil;
import t3.eldanex.gui.aihelp.model.ConversationMessage;
import t3.eldanex.gui.intellishell.IntelliShellTab;
import t3.utils.ad.settings.AiSettings;
import t3.utils.swt.StyledLabel;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import t3.utils.gui.dialogs.preferences.PreferencesDialog;
import t3.utils.gui.dialogs.preferences.model.PreferencePageId;
import app.utils.gui.ColorUtils;
import app.utils.gui.BusySpinner;
import app.utils.gui.SpinnerFactory;
import app.utils.gui.SpinnerImage;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.telemetry.TelemetryLogger;

/**
 * AiHelperPanel is a custom SWT component that displays a list of conversational message entries
 * for an AI assistant feature. It supports displaying both plain text and code snippets in a scrollable view.
 *
 * <p><b>Design Notes:</b></p>
 * <ul>
 *   <li>Each entry in the panel is either text or a code snippet.
 *   <li>Entries are wrapped in dynamically generated SWT widgets.
 *   <li>Code snippets are interactive, supporting copy and insert actions via a toolbar.
 *   <li>The layout is based on a {@link ScrolledComposite}, ensuring long content is scrollable.
 * </ul>
 *
 * <p>While there are no entries, a status panel tells the user how to start working with the AI Helper.
 */
public class AiHelperPanel extends Composite
{
    /** Holds all message entries added to the panel. */
    private final java.util.List entries = new ArrayList<>();

    /**
     * The stack layout is a helper class in SWT, it allows you to switch between multiple child widgets.
     * Only one control is visible at a time.
     */
    StackLayout stack=   new StackLayout();

    /**
     * The root owner of the entire component, that shows the AI Helper messages
     */
    Composite root;


    /**
     * Container for the panel displaying the message to add the provider API key (if missing)
     */
    Composite apiKeyPanel;


    /**
     * Container for the panel displaying the message how to start the conversation (if previously empty)
     */
    Composite chatHintPanel;

    /** Container for the panel displaying the message that the AI Helper is disabled */
    Composite disabledPanel;

    /** Editable label for the panel displaying the message informing the user to add the provider API key */
    Label apiKeyLabel;

    /** The scrollable container that wraps the content. */
    ScrolledComposite scrollArea;

    /** The composite that directly contains all entries (text boxes or snippets). */
    Composite container;

    /** Consumer supplied by the owner of the panel. */
    Consumer itemConsumer;

    /** Possible temporary composite, showing the message the generation is in progress */
    Composite loadingPanel;


    /**
     * Callback run after entries were added to the panel.
     */
    Runnable refreshCallback;


    /**
     * The editor or tab that owns this panel
     */
    Object parent;
    /**
     * Holds the toggle of the last notice row built; buildStatusPanels builds two rows, so after
     * construction this is the apiKeyPanel icon, and refreshState updates only that one.
     */
    private ToolItem aiHelperToggle;

    /**
     * Constructs a new {@code AiHelperPanel} and initializes its layout.
     *
     * @param parent the parent SWT {@link Composite} container
     * @param refreshCallback callback run after entries were added
     * @param itemConsumer consumer supplied by the owner
     * @param owner the editor or tab that owns this panel
     */
    public AiHelperPanel( Composite parent, Runnable refreshCallback, Consumer itemConsumer,
                          Object owner)
    {
        // Runs before buildUi, which reads refreshCallback only later, so the field order here is
        // free; itemConsumer and parent must be set before any snippet toolbar is built.
        super(parent,SWT.NONE);
        this.itemConsumer = itemConsumer;
        this.parent = owner;

        this.refreshCallback = refreshCallback;
        buildUi( this );
    }

    private void buildUi(Composite parent )
    {
        // Zero margins so each card fills root exactly and switching cards does not shift content.
        stack.marginHeight = 0;
        stack.marginWidth = 0;
        root = new Composite(parent, SWT.NONE);
        root.setLayout(stack);
        root.setLayoutData( labelData().hint( SWT.FILL, SWT.FILL ).grab( true,true ).build() );

        // The status panels are created before scrollArea, so they are the first children of root;
        // the stack shows only topControl, so creation order does not decide visibility.
        buildStatusPanels();

        // Picks a card before scrollArea exists; scrollArea only becomes topControl once an entry
        // or styled block is added, or refreshState finds entries.
        showAppropriateCard();

        root.layout();

        // scrollable area holding the entries
        scrollArea = new ScrolledComposite(root, SWT.V_SCROLL );
        scrollArea.setLayoutData( filledGridData().hint( SWT.FILL, SWT.FILL ).grab( true,true ).build() );

        // container is the single content of scrollArea; refreshScroll re-attaches it and derives
        // the scroll size from it.
        container = new Composite(scrollArea, SWT.NONE);
        container.setLayout( gridLayout().margins( 5,5 ).build() );
        container.setLayoutData( filledGridData().hint( SWT.FILL, SWT.FILL ).grab( true,true ).build() );
    }

    /**
     * creates layout that will be put into the panel
     */
    private Composite createSectionPanel(Composite parent)
    {
        Composite cell = new Composite(parent, SWT.NONE);
        cell.setLayout( gridLayout()
                .spacing( -1,5 )
                .build() );
        cell.setLayoutData( filledGridData().hint( SWT.CENTER, SWT.CENTER ).grab( true,true ).build() );
        return cell;
    }

    /**
     * Builds the three panels : the one with the message to add the provider API key,
     * the one with the message to add the query and the one with the message that the feature is not enabled
     */
    private void buildStatusPanels()
    {
        // Each notice row also reassigns apiKeyLabel and aiHelperToggle, so after this method both
        // refer to the widgets of apiKeyPanel, the last notice row built.
        disabledPanel = createSectionPanel(root);
        addNoticeRow(disabledPanel,"AI Helper is disabled", "<a>Enable AI Helper</a>");

        apiKeyPanel =  createSectionPanel(root);
        // The provider name is read once here; showAppropriateCard rewrites the label text later
        // in case the provider changed.
        String provider = AiSettings.getInstance().getAiHelperModel().getProviderName();
        addNoticeRow(apiKeyPanel, formatApiKeyPrompt(provider),"<a>Add API Key</a>");

        chatHintPanel =  createSectionPanel(root);
        addChatHint(chatHintPanel);
    }

    /**
     * Builds the composite with the message that's displayed on the AI Helper panel
     */
    private void addNoticeRow( Composite  parent, String text_, String url)
    {
        // AI Helper icon
        ToolBar tb1 = createToolBar(parent);
        aiHelperToggle = new ToolItem(tb1, SWT.PUSH);
        aiHelperToggle.setImage( AiSettings.getInstance().isAiHelperEnabled() ? IconManager.getIcon( IconKey.AiHelper )
                                                                      : IconManager.getIcon( IconKey.AiHelperDisabled ));

        // Overwritten by every call; showAppropriateCard relies on the last call being the
        // apiKeyPanel row.
        apiKeyLabel = new Label(parent,SWT.CENTER);
        apiKeyLabel.setLayoutData( labelData().grab(true, false ).hint( SWT.CENTER,SWT.CENTER ).build());
        apiKeyLabel.setText(text_);
        Link link = new Link(parent,SWT.NONE);
        link.setLayoutData( labelData().hint( SWT.CENTER, 1 ).grab( true,true ).build() );
        link.setEnabled( true );
        link.setText(url);
        link.addSelectionListener( new NoticeLinkListener( this ) );
    }


    /**
     * Adds a short hint on how to use the AI Helper.
     */
    private void addChatHint( Composite  parent )
    {
        // AI Helper chat icon
        ToolBar tb1 = createToolBar(parent);
        ToolItem openAiImage = new ToolItem(tb1, SWT.PUSH);
        openAiImage.setImage( IconManager.getIcon( IconKey.AiHelperChat ));

        Label apiKeyTextBox = new Label(parent,SWT.CENTER);
        apiKeyTextBox.setLayoutData( labelData().grab(true, true ).hint( SWT.CENTER,1 ).build());
        apiKeyTextBox.setText(  "Build your query by chatting \n" +
                                "with the AI Helper");
    }

    private ToolBar createToolBar(Composite parent )
    {
        ToolBar tb1 = WidgetFactory.toolBarFactory.create( parent );
        tb1.setLayoutData( labelData().hint( SWT.CENTER,SWT.END ).grab( true,true ).build());
        return tb1;
    }

    /**
     * Displays a temporary “Generating…” message with a spinner in the panel while the AI Helper is working.
     *
     * <p>When {@code true}, a small composite with a spinner and label is added to the container,
     * and the UI scrolls accordingly. When {@code false}, that composite is disposed.
     */
    public void setGenerating(boolean isGenerating)
    {
        // Each true call creates a new loadingPanel and forgets the earlier one, so two true calls
        // in a row leave the first row in place.
        if (isGenerating)
        {
            // Create a small “Generating…​” row
            this.loadingPanel = new Composite( container, SWT.NONE );
            this.loadingPanel.setLayout( gridLayout().columns(2).build() );
            this.loadingPanel.setLayoutData( filledGridData().hint( 4, 4 ).grab( true, false )
                                                   .build() );

            BusySpinner spinner = SpinnerFactory.create(this.loadingPanel, SWT.NONE, SpinnerImage.Spinner16x16);
            spinner.start();

            Label label = new Label( this.loadingPanel, SWT.NONE );
            label.setText("Generating your query...");

            spinner.setForeground(  ColorUtils.adjust(this.loadingPanel.getForeground(), 100));
            label.setForeground(  ColorUtils.adjust(this.loadingPanel.getForeground(), 100));
        }
        else
        if (!UiThread.isDisposed(loadingPanel))
        {
            loadingPanel.dispose();
        }

        // refresh the scroll region to show it
        refreshScroll( false );
    }


    /**
     * Adds multiple message entries (text or snippet) to the panel and updates the layout.
     *
     * @param newEntries a list of {@link ConversationMessage} objects to display
     */
    public void addEntries( List newEntries)
    {
        // Elements are cast to ConversationMessage without checking; any other element type throws
        // ClassCastException here.
        for (ConversationMessage entry : (List<ConversationMessage>) newEntries)
        {
            addEntry( entry );
        }
        refreshScroll( false );
        // refreshCallback must be non-null; the constructor does not check it.
        this.refreshCallback.run();
        this.layout( true, true );
    }

    /**
     * Internal helper to add a single entry (text or snippet) to the container.
     *
     * @param entry the {@link ConversationMessage} to add
     */
    private void addEntry( ConversationMessage entry)
    {
        // Skips entries once the panel is disposed, so late responses after closing are dropped
        // without error.
        if (UiThread.isDisposed(this.root)) { return; }

        entries.add( entry );
        // The first entry switches the stack from a status card to the scroll area.
        if (this.stack.topControl != scrollArea)
        {
            this.stack.topControl = scrollArea;
            this.root.layout();
        }

        if (entry.isText())
        {
            addTextEntry(entry);
        }
        else
        {
            addSnippetEntry(entry);
        }
    }

    /**
     * Adds a single new entry to the panel and refreshes the scroll area.
     * Used for incremental updates (e.g. when the assistant responds).
     *
     * @param message the {@link ConversationMessage} to append
     */
    public void appendEntry( ConversationMessage message )
    {
        if (UiThread.isDisposed(this.root)) { return; }
        addEntry( message );
        this.refreshCallback.run();
        // false scrolls to the bottom so the newly appended message is visible.
        refreshScroll( false );
        this.layout( true, true );
    }

    public java.util.List<ConversationMessage> getEntries()
    {
        return entries;
    }

    /**
     * Displays a styled text block in the panel’s scrollable area.
     *
     * <p>The block is added as a single full-width row with a {@link StyledLabel}
     * using the provided {@link StyledString}. The row scrolls naturally with other entries.
     *
     * @param styledString the formatted message to display
     */
    public void addStyledBlock(StyledString styledString )
    {
        // One row, like an entry
        Composite row = new Composite( container, SWT.NONE );
        row.setLayout( gridLayout().columns( 2 ).spacing( 0,0 ).build());
        row.setLayoutData( filledGridData().grab( true, false ).hint( 4, 4 ).build() );

        StyledLabel fd = new StyledLabel( row, SWT.WRAP );
        fd.setLayoutData( filledGridData().hint( 4, SWT.CENTER ).grab( true, true ).build() );
        fd.setForeground(  ColorUtils.adjust(row.getForeground(), 100));
        fd.setStyledText( styledString );

        // true keeps the relative scroll position instead of jumping to the bottom.
        refreshScroll( true );

        // show the scroll area
        if (this.stack.topControl != scrollArea) { this.stack.topControl = scrollArea; this.root.layout(); }
    }


    /** Sets the width hints of the scroll area */
    public void setContentWidth( int width )
    {
        ((GridData)scrollArea.getLayoutData()).widthHint = Math.max( width,500 );
        ((GridData)scrollArea.getLayoutData()).minimumWidth = Math.max( width,300 );

        this.refreshScroll( true );
    }


    /**
     * Adds a simple non-editable text entry to the scrollable container.
     *
     * @param chat the {@link ConversationMessage} containing the text and metadata
     */
    private void addTextEntry( ConversationMessage chat)
    {
        Text text = new Text( container, SWT.WRAP );
        text.setLayoutData( filledGridData().hint( 4, 4 ).grab( true, false ).build() );
        text.setText( chat.getText() );
        text.setEditable( false );
        text.setBackground( container.getBackground() );
        addScrollWheelSupport( text );
    }

    /**
     * Adds a code snippet entry, including a styled message area and a toolbar with action buttons.
     *
     * @param chat the {@link ConversationMessage} containing the snippet and metadata
     */
    private void addSnippetEntry( ConversationMessage chat )
    {
        Composite row = createSnippetRow();
        Composite messageLabelGroup = createSnippetBody( row );
        Text msgLabel = createSnippetText(messageLabelGroup, chat.getText());
        addSnippetToolbars( row, msgLabel, chat );
        UiThread.refreshLayout( row );
    }


    private Composite createSnippetRow()
    {
        Composite row = new Composite( container, SWT.NONE );
        row.setLayout( gridLayout().spacing( 0,0 ).build() );
        row.setLayoutData( filledGridData().hint( 4, 4 ).grab( true, false ).build() );
        return row;
    }


    /**
     * Creates the bordered container for a snippet, acting as the background panel behind the text.
     */
    private Composite createSnippetBody( Composite parent )
    {
        Composite body = new Composite( parent, SWT.BORDER );
        body.setLayout( equalGridLayout().margins( 5,5 ).build() );
        body.setLayoutData( labelData()
                    .hint( 4, 4 )
                    .grab( true, false ).build() );

        body.setBackground( Palette.CODE_BACKGROUND );
        return body;
    }

    /**
     * Creates the read-only, styled {@link Text} widget used to display the snippet itself.
     */
    private Text createSnippetText( Composite parent, String snippet )
    {
        Text msgLabel = new Text( parent, SWT.WRAP );
        msgLabel.setLayoutData( GridDataBuilder.filledGridData().hint( 4, 4 ) .grab( true, false ).build());

        msgLabel.setEditable(false);
        msgLabel.setText(snippet);
        // On focus loss the snippet is resized to the container width, since wrapped text height
        // depends on width.
        msgLabel.addListener(SWT.FocusOut, event -> resizeText(msgLabel));
        msgLabel.addMouseTrackListener(mouseTrackHandler);
        addScrollWheelSupport( msgLabel );
        msgLabel.setBackground( parent.getBackground() );
        msgLabel.setForeground( Palette.CODE_FOREGROUND );
        return msgLabel;
    }


    private void  addScrollWheelSupport( Text text )
    {
        text.addMouseWheelListener(e -> {
            // Clamps the new origin to 0 and the content height minus the visible height; for
            // example, origin 100 and count 3 scroll to 40, because each notch moves 20 pixels.
            int newY = Math.max( 0,
                                 Math.min( scrollArea.getOrigin().y - (e.count * 20), // scroll by 20px per notch
                                           scrollArea.getContent().getSize().y -
                                           scrollArea.getClientArea().height ) );
            scrollArea.setOrigin( scrollArea.getOrigin().x, newY );
        });
    }

    /**
     * Adds a toolbar row (with actions like “Copy”, “Insert”) and a title tool-item.
     */
    private void addSnippetToolbars( Composite parent, Text text, ConversationMessage chat )
    {
        //COPY AND INSERT
        // Tool bar row (copy/insert)
        Composite toolbarGroup = new Composite( parent, SWT.BORDER );
        toolbarGroup.setLayout( gridLayout().columns(2).margins( 5,2 ).build() );
        toolbarGroup.setLayoutData( filledGridData().hint( 4, 4 ).grab( true, false ).build() );
        toolbarGroup.setBackground( text.getBackground());

        ToolBar toolBar = WidgetFactory.snippetToolBarFactory.create( toolbarGroup );
        toolBar.setBackground( text.getBackground());
        addCopyButton(toolBar, text);
        addInsertButton(toolBar, text);

        //TITLE
        ToolBar titleBar = WidgetFactory.snippetToolBarFactory.create( toolbarGroup );
        titleBar.setLayoutData( labelData().grab( true, false ).hint( SWT.END, 4 ).build());
        titleBar.setBackground( text.getBackground() );
        addTitleItem(titleBar, chat);
    }


    private void addCopyButton(ToolBar toolBar, Text msgLabel)
    {
        ToolItem copy = new ToolItem(toolBar, SWT.PUSH);
        copy.setImage( IconManager.getIcon( IconKey.Copy ));
        copy.setToolTipText("Copy snippet");
        copy.setBackground(  msgLabel.getBackground());
        copy.addSelectionListener( new CopySnippetListener( this, msgLabel ) );
    }

    private void addInsertButton(ToolBar toolBar, Text msgLabel)
    {
        ToolItem insert = new ToolItem(toolBar, SWT.PUSH);
        insert.setImage( IconManager.getIcon( IconKey.AiHelperInsertCodeIcon ));
        // The tooltip follows the owner type: aggregation editor, shell tab, or any other owner as
        // a query.
        insert.setToolTipText( this.parent instanceof AggregationEditorPanel
                               ? "Change pipeline"
                               : this.parent instanceof IntelliShellTab ? "Change script" : "Change query" );
        insert.setBackground(  msgLabel.getBackground());
        insert.addSelectionListener( new InsertSnippetListener( this, msgLabel ) );
    }


    /**
     * Adds a disabled title item to the toolbar, refreshed from the message whenever the toolbar paints.
     */
    private void addTitleItem(ToolBar toolBar, ConversationMessage chat)
    {
        ToolItem titleLabel = new ToolItem(toolBar, SWT.PUSH);
        titleLabel.setText(chat.getTitle());
        titleLabel.setEnabled(false);

        // The title is re-read on each paint, so a title that changes after the message was added
        // shows up when the toolbar next redraws.
        titleLabel.getParent().addListener( SWT.Paint, event -> updateTitle(titleLabel, chat) );
    }


    private static void updateTitle(ToolItem titleLabel, ConversationMessage chat)
    {
        if (!UiThread.isDisposed(titleLabel))
        {
            titleLabel.setText(chat.getTitle());
        }
    }


    /**
     * Refreshes the scrolling area and layout, usually after adding a new entry.
     * Scrolls to the bottom unless {@code isScrollall} keeps the relative position.
     */
    public void refreshScroll(boolean isScrollall)
    {
        ScrollBar vBar = scrollArea.getVerticalBar();
        // Stays 0 when isScrollall is false; the ratio is then unused, because the selection jumps
        // to the maximum.
        double scrollRatio = 0;


        if (isScrollall)
        {
            // The ratio is taken before the content is re-measured, so the same relative bottom
            // edge can be restored after the size changes.
            scrollRatio = scrollRatio( vBar );
        }

        // (re)attach the content
        scrollArea.setContent( container );

        // force it back to full‑width
        scrollArea.setExpandHorizontal(true);
        scrollArea.setExpandVertical( true );

        // The minimum size uses the current container width minus 10, plus 20 pixels of extra
        // height, so the last row is not clipped.
        int width = container.getSize().x - 10;
        int height = container.computeSize( container.getSize().x, SWT.DEFAULT ).y +20;
        scrollArea.setMinSize( width, height );

        // lay out the parent so the scroll bar is updated
        scrollArea.getParent().layout( true,true );

        int maximum = vBar.getMaximum();
        int selection;
        if (isScrollall)
        {
            // The ratio marks the visible bottom edge, so the thumb is subtracted to get the top.
            // For example, maximum 1000, ratio 0.5 and thumb 200 give a selection of 300; a
            // negative result is clamped to 0.
            selection = (int) (maximum * scrollRatio) - vBar.getThumb();
            selection = Math.max( selection, 0 );
        }
        else
        {
            selection = maximum;
        }
        vBar.setSelection( selection );
        scrollArea.setOrigin( 0, selection );
    }

    /**
     * Determines the position of the bottom of the visible area as a ratio of the scroll bar's maximum.
     *
     * @param vBar the vertical {@link ScrollBar} to evaluate
     * @return (selection + thumb) divided by the maximum
     */
    private double scrollRatio(ScrollBar vBar)
    {
        int maximum = vBar.getMaximum();   // total range
        int thumb = vBar.getThumb();       // visible thumb size
        int selection = vBar.getSelection();

        // Divides by the maximum, which SWT keeps at least 1, so this never divides by zero.
        return (double)(selection + thumb) / maximum;
    }

    /**
     * Resizes a snippet {@link Text} widget to fit the current container width and adjusts layout.
     */
    private void resizeText(Text snippet)
    {
        int containerWidth = container.getSize().x;

        snippet.setSize(containerWidth, snippet.computeSize(containerWidth,-1).y);
        // The container is resized to its preferred height so refreshScroll measures the new
        // snippet height.
        int containerHeight = container.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        container.setSize(container.getSize().x, containerHeight);
        refreshScroll(true);
    }


    /**
     * Mouse track listener added to the snippet texts.
     */
    private final MouseTrackAdapter mouseTrackHandler = new TextHoverListener(this);


    /**
     * Opens the settings dialog at the AI Helper page.
     */
    final void openSettings()
    {
        TelemetryLogger.INSTANCE.logAiHelperSettingsOpened( PromptUtil.getOriginName( this.parent ) );
        PreferencesDialog.open(this.getShell(), PreferencePageId.AIHELPER);
    }


    /**
     * Refresh the state of the panel: empty or disabled (message for the user how to proceed to start working with the AI Helper)
     * or refilled (AI Helper entries already exist)
     */
    public void refreshState()
    {
        boolean enabled = PromptUtil.isHelperOpen();
        boolean hasEntries = CollectionUtils.isNotEmpty( entries );

        // The scroll area is shown only when the helper is open and has entries; otherwise a
        // status card is chosen.
        if (enabled && hasEntries) //Show the (already full) Scrollcontainer
        {
            this.stack.topControl = scrollArea;
        }
        else
        {
            showAppropriateCard();
        }
        // Updates only the toggle of the last notice row built (apiKeyPanel); the disabledPanel
        // icon keeps its original image.
        aiHelperToggle.setImage( AiSettings.getInstance().isAiHelperEnabled() ? IconManager.getIcon( IconKey.AiHelper )
                                                                      : IconManager.getIcon( IconKey.AiHelperDisabled ));
        root.layout();
    }


    /**
     * Shows the appropriate AI Helper panel (“Enable AI Helper”, “Add API Key”, or “Build your query”)
     * depending on whether AI is enabled and whether an API key exists.
     */
    private void showAppropriateCard()
    {
        AiSettings settings = AiSettings.getInstance();
        if (!settings.isAiHelperEnabled())
        {
            this.stack.topControl = disabledPanel;
        }
        else
        if (!PromptUtil.hasApiKey())
        {
            String provider = settings.getAiHelperModel().getProviderName();
            apiKeyLabel.setText(formatApiKeyPrompt(provider));
            this.stack.topControl = apiKeyPanel;
        }
        else
        {
            this.stack.topControl = chatHintPanel;
        }
    }


    private static String formatApiKeyPrompt(String provider)
    {
        return String.format("Add your %s API key to \n" +
                             "start using the AI Helper", provider);
    }

}
