/*
 * Shows one analysis node at a time in an SWT container, with a path tab bar on top and a tab
 * folder below holding Charts, Statistics and Comments pages. setAnalysis stores the analysis and
 * shows its root. setNode, the central step, records the node as current and loads its comment; it
 * then clears the charts box and, for a FieldNode or a TypedNode, adds a header and chart
 * sections, points the tab bar model at the node and rebuilds the statistics with StatsTabBuilder.
 * Edits in the comment box are written straight into the current node and reported to the
 * SchemaDetailListener, while copyStatistics repeats the statistics dispatch with
 * StatsClipboardBuilder and puts the resulting text on the system clipboard. Field statistics read
 * the stored analysis, so setAnalysis is the usual first call, and both setNode and showComment do
 * nothing while the schema explorer feature is off for the shell.
 */
package app.docs.ui.tabs;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.geometry.Bounds;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Separator;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.DataFormat;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.swt.WidgetFactory;
import app.utils.document.FieldType;
import t3.utils.gui.theming.Theme;
import app.utils.TextUtils;
import app.utils.AppInfo;
import app.utils.AppFeature;
import t3.utils.swt.TabPane;
import t3.utils.swt.UiThread;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.GridDataBuilder;
import app.scheme.analysis.Analysis;
import app.scheme.analysis.CommentedNode;
import app.scheme.analysis.FieldNode;
import t3.schema.analysis.TypedNode;
import app.selection.chart.ChartFactory;
import t3.utils.gui.icons.IconManager;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.chart.StackedRegionBox;
import t3.utils.gui.chart.fx.util.image.ChartImageFactory;
import t3.utils.gui.chart.TooltipHelper;

public class SchemaDetailPanel {

    /**
     * Chart size in scaled pixels. Both values go to the ChartFactory below, and the width also
     * sizes the charts region box, so changing them resizes every chart.
     */
    static final double CHART_WIDTH = UiThread.scaleX(300);
    private static final double CHART_HEIGHT = UiThread.scaleY(400);
    /**
     * Series key that SchemaStatsBuilder.addDistribution treats as the share of instances where
     * the field is absent, rather than as a type name.
     */
    public static final String NOT_SET_LABEL = "Not set";

    static Font HEADER_FONT;
    static Font BODY_FONT;

    /**
     * Root SWT composite holding the tab bar and the tab folder; its shell is used for the feature
     * check in setNode and showComment.
     */
    private final Composite container;

    /**
     * Created with this panel. The TabBar in createTabBar draws it, showField and showTyped point
     * it at the shown node, and SubDocumentSelectionHandler listens to its selection.
     */
    final PathTabBarModel tabBarModel = new PathTabBarModel(this);
    /**
     * Null until setAnalysis; field statistics in showField and copyStatistics read it.
     */
    private Analysis analysis;
    /**
     * Filled by setNode and showComment; its modify listener writes every change back into
     * currentNode.
     */
    Text commentText;

    // The Box that displays the different charts inside the charts tab.
    private StackedRegionBox detailBox;

    // Composite that displays the statistics for each field.
    Composite statsContent;

    // The current node for which the statistics are displayed.
    private CommentedNode currentNode;
    /**
     * Gets comment edits and comment focus, and is also handed to the tab, mouse and sub-document
     * selection handlers.
     */
    SchemaDetailListener detailListener;

    // The tab folder and the composite that displays the comments for each field.
    final TabPane tabFolder;
    /**
     * Kept so showComment can bring the Comments page to the front.
     */
    final Composite commentsPage;
    /**
     * Builds the distribution chart placed under each header, at CHART_WIDTH by CHART_HEIGHT.
     */
    final ChartFactory chartFactory = new ChartFactory(CHART_WIDTH, CHART_HEIGHT, false);

    /**
     * Caps a displayed name or path at a length of 40 through TextUtils.truncate; the header here
     * and most stats rows pass their names through it.
     */
    public static String truncateName(String fullKey) {
        return TextUtils.truncate(fullKey, 40);
    }


    public SchemaDetailPanel(Composite parent, int style, SchemaDetailListener detailListener) {
        // Assigned before any widget exists, because the comment listeners read this field
        // whenever they fire.
        this.detailListener = detailListener;

        // The container for the main view.
        this.container = new Composite(parent, style);
        // One column, with the tab bar row on top and the tab folder row below it.
        this.container.setLayout(LayoutFactory.create().columns(1).build());

        // Create the tab bar for navigation.
        createTabBar(detailListener);

        // Create the tab folder.
        this.tabFolder = new TabPane(container, true);
        // Fills both ways, so the folder takes all the space left below the tab bar, which fills
        // only horizontally.
        this.tabFolder.setLayoutData( GridDataBuilder.create().fill(true,true).build());
        // Pages are added as Charts, Statistics, Comments. Each create method also sets a field
        // (detailBox, statsContent, commentText) that setNode later fills, so all three must run
        // before any node is shown.
        tabFolder.addTab("Charts", createChartsTab(tabFolder));
        tabFolder.addTab("Statistics", createStatsTab(tabFolder));
        commentsPage = createCommentsTab(tabFolder);
        tabFolder.addTab("Comments", commentsPage);
        // Page changes and mouse clicks on the folder go to these handlers, each of which is given
        // this panel and the listener.
        tabFolder.addSelectionListener(new TabSelectionHandler(this, detailListener));
        tabFolder.addMouseListener(new TabMouseHandler(this, detailListener));
    }

    private Composite createCommentsTab(Composite parent) {
        Composite comments = new Composite(parent, SWT.NONE);
        comments.setLayout(LayoutFactory.create().columns(1).margins(10,10).build());

        commentText = WidgetFactory.TEXT.create(comments);
        commentText.setLayoutData( GridDataBuilder.create().fill(true,true).build());
        // Fires on every text change, including those caused by setText in setNode and
        // showComment. With no node shown yet it does nothing; otherwise it stores the text as the
        // node's comment and reports the node.
        commentText.addModifyListener( mod-> {
            // Trigger the change of the comment.
            if (currentNode == null) return;
            currentNode.setComment( commentText.getText());
            detailListener.onCommentChanged( currentNode );
        });
        // Focus on the comment box is reported through CommentFocusListener as onCommentFocused.
        commentText.addFocusListener( new CommentFocusListener(this));

        return comments;
    }

    private Composite createChartsTab(Composite parent) {
        Composite chartsBox = new Composite(parent, SWT.NONE);
        chartsBox.setLayout(LayoutFactory.create().columns(1).margins(10,10).build());
        // All headers and chart sections of the shown node are JavaFX regions added to this box,
        // which is cleared on each setNode.
        detailBox = UiThread.createRegionBox(chartsBox, true, true, CHART_WIDTH);
        return chartsBox;

    }


    private void createTabBar(SchemaDetailListener detailListener) {
        // The bar renders tabBarModel, the same model that showField and showTyped update.
        TabBar tabBar = new TabBar(container, SWT.NONE, tabBarModel);
        tabBar.setLayoutData(GridDataBuilder.create().fill(true, false).build());

        // Selections made in the model go to SubDocumentSelectionHandler, together with the
        // listener.
        tabBarModel.addSelectionListener(new SubDocumentSelectionHandler(this, detailListener));
    }


    public void setAnalysis(Analysis analysis) {
        // Stored before setNode, so a root that is a FieldNode finds the analysis when its
        // statistics are built.
        this.analysis = analysis;

        // Show the root node of the analysis.
        setNode(analysis.root);
    }


    // Show the provided comment
    public void showComment( CommentedNode node ) {
        // With the feature off for this shell nothing changes, not even currentNode.
        if (!AppInfo.isEnabled(container.getShell(), AppFeature.SCHEMA_EXPLORER)) return;

        // Show comment tab and its focus.
        this.currentNode = node;
        // currentNode is set first, so this setText fires the modify listener, which writes the
        // same text back into node and reports onCommentChanged. getComment must not return null,
        // because SWT's Text.setText rejects null.
        this.commentText.setText( node.getComment() );
        // Switches the folder to the Comments page without rebuilding the charts or statistics.
        this.tabFolder.show(commentsPage);

        // Focus is requested later on the UI thread, after this method and its layout call have
        // returned; the disposal check covers the panel closing before the runnable runs.
        Display.getDefault().asyncExec( () -> {
            if (!commentText.isDisposed()) {
                commentText.setFocus();
            }
        });

        // Re-lays out the whole container tree, marking all children as changed, so the new
        // content gets sized.
        container.layout(true, true);
    }


    public void setNode(CommentedNode node) {
        // Returns before touching any state when the feature is off for this shell.
        if (!AppInfo.isEnabled(container.getShell(), AppFeature.SCHEMA_EXPLORER)) return;

        // Show the right node.
        this.currentNode = node;
        // As in showComment, this setText runs the modify listener for the new node, so
        // onCommentChanged is reported on each navigation.
        this.commentText.setText( node.getComment() );
        // Cleared before adding; otherwise the new node's header and charts would stack under
        // those of the previous node.
        detailBox.clear();

        // FieldNode is tested first. A node of neither type leaves an empty charts box and updates
        // neither the tab bar model nor the statistics.
        if (node instanceof FieldNode) {
            showField((FieldNode) node, analysis);
        } else if (node instanceof TypedNode) {
            showTyped((TypedNode) node);
        }

        container.layout(true, true);
    }


    /**
     * The order of additions is the order on screen: header, distribution chart, then the charts
     * of the single type when there is just one.
     */
    private void showField(FieldNode fieldNode, Analysis analysis) {
        addHeader(fieldNode, fieldNode);

        // Show the field chart, captioned with its distribution title.
        chartFactory.buildTypeChart(fieldNode).map(element -> {
            Optional<ImageView> image = Optional.empty();
            // The caption is the distribution title, or empty text when ChartFactory has none.
            String desc =  (String) ChartFactory.getDistributionTitle(fieldNode).orElse("");
            // No icon is passed, so buildCaption puts a blank placeholder in the icon column.
            return SchemaDetailPanel.buildCaptionBox(image, desc, element);
        }).ifPresent(this::addSection);

        // Show the charts of the single type found for the field.
        if (fieldNode.getChildren().size() == 1) {
            // With two or more types, no per-type charts are added here.
            TypedNode element = (TypedNode) fieldNode.getChildren().stream().findFirst().get();
            // The cast gives the method reference a Region parameter, so it binds to addSection
            // through the raw Consumer that visitElements takes.
            visitElements(element, (Consumer<Region>) this::addSection);
        }

        // Show the node in the tab bar.
        tabBarModel.setNode(fieldNode);

        // Show all the statistics (in the stats tab).
        new StatsTabBuilder(this).buildFieldStats(fieldNode, analysis);
    }


    /**
     * A typed node with no owning field returns here, after setNode has already cleared the charts
     * box, leaving it empty.
     */
    private void showTyped(TypedNode Typed) {
        FieldNode parent = Typed.getField();
        if (parent == null) return;
        // The header names the owning field and appends this node's field type; the cast assumes
        // every TypedNode reaching here is also a CommentedNode.
        addHeader((CommentedNode) Typed, parent);

        this.chartFactory.buildTypeChart((CommentedNode) Typed).ifPresent(this::addSection);

        // Show array.
        visitElements(Typed, (Consumer<Region>) this::addSection);

        // Show the node in the tab bar.
        tabBarModel.setNode(Typed);

        // Show all the statistics (in the stats tab).
        if (Typed.isInArray()) {
            // Types inside an array get the element summary, and other types get per-type
            // statistics; both are reported under the owning field.
            new StatsTabBuilder(this).buildElementSummary(Typed, parent );
        } else {
            new StatsTabBuilder(this).buildTypedStats(Typed, parent);
        }
    }


    /**
     * Typed accepts a ChartsVisitor built from this panel, the consumer and the node itself; both
     * callers here pass addSection as the consumer.
     */
    public void visitElements(TypedNode Typed, Consumer consumer) {
        Typed.accept(new ChartsVisitor(this, consumer, Typed));
    }


    /**
     * Example: a FieldNode whose field is 'age' gives "Inspecting field 'age'". A TypedNode
     * appends " of type '...'" with its FieldType, except that FieldType.MULTIPLE is shown as
     * 'Numeric'.
     */
    private void addHeader(CommentedNode node, FieldNode parent) {
        String fieldStr = "Inspecting field '" + truncateName(parent.getSourceName()) + "'";
        if (node instanceof TypedNode) {
            FieldType javaType = ((TypedNode) node).getFieldType();
            String viewType = javaType == FieldType.MULTIPLE ? "Numeric" : javaType.toString();
            fieldStr = fieldStr + " of type '" + viewType + "'";
        }

        // Show the main header in the details box.
        Optional<ImageView> empty = Optional.empty();
        // Header text is 1.7em, against 1.5em for chart captions, and is padded by a scaled 20
        // pixels on each side.
        detailBox.addNode(wrapWithPadding(new Insets(UiThread.scaleY(20)), SchemaDetailPanel.buildCaption(empty, fieldStr, "-fx-font-size:1.7em;")));
    }


    /**
     * Each section is preceded by a centered separator whose preferred width of a scaled 1000
     * pixels lets it span the box.
     */
    private void addSection( Region container ) {
        Separator separator = new Separator();
        separator.setHalignment(HPos.CENTER);
        separator.setPrefWidth(UiThread.scaleX(1000));

        detailBox.addRegion(separator);
        detailBox.addRegion( container);
    }


    /**
     * Wraps a chart in a captioned box. The caption gets a warning icon when the node's total
     * count is above 5000: a count of 5001 shows it, and 5000 does not.
     */
    static Region buildChartBox(String description, TypedNode Typed, Region box) {
        Optional<ImageView> image = Optional.empty();

        // Present a warning if the total count of the field type is larger than 5'000.
        if ( Typed.getTotalCount() > 5000) {
            // Show a warning marker.
            Image btnImage = IconManager.getIcon( IconKey.SchemaExplorerChartImprecise);
            // The SWT icon's image data is converted to a JavaFX image so it can sit in the JavaFX
            // caption.
            ImageView imageView = new ImageView( ChartImageFactory.toFxImage(btnImage.getImageData(), null));

            // Attach a tooltip handler.
            imageView.addEventHandler(MouseEvent.MOUSE_ENTERED, e-> {
                Bounds bounds = imageView.getLayoutBounds();
                // The tooltip is placed in screen coordinates, a scaled 20 pixels to the right of
                // the icon's right edge and level with its top.
                Point2D point = imageView.localToScreen(new Point2D(bounds.getMaxX() + (UiThread.scaleX(20)), bounds.getMinY() ));
                TooltipHelper.getInstance().show( imageView, "This chart was built from only 5000 individual values and thus may not be entirely accurate.",  point.getX(), point.getY());
            });

            image = Optional.of( imageView);
        }

        return buildCaptionBox(image, description, box);
    }


    private static Region buildColumn(Node... boxes) {
        VBox box = new VBox();
        Arrays.stream(boxes).forEach( box.getChildren()::add);
        return box;
    }

    /**
     * The VBox exists only to carry the padding around the single element.
     */
    private static Region wrapWithPadding(Insets padding, Node element ) {
        VBox topPadding = new VBox(  );
        topPadding.getChildren().add( element );
        topPadding.setPadding(padding);
        return topPadding;
    }

    /**
     * Stacks a 1.5em caption over the chart, with a scaled 10 pixel gap under the caption and 20
     * pixels of padding around the whole column.
     */
    private static Region buildCaptionBox(Optional<ImageView> image, String description, Node box) {
        VBox columnBox = new VBox();
        GridPane grid = buildCaption(image, description, "-fx-font-size:1.5em;");

        // Add a space between the caption grid and the chart.
        grid.setPadding(new Insets(0,0, UiThread.scaleY(10), 0));
        columnBox.getChildren().add( grid);

        // Add the chart box.
        columnBox.getChildren().add( box);
        columnBox.setPadding(new Insets(UiThread.scaleX(20)));
        return columnBox;
    }


    /**
     * Two-column grid with the icon or a blank placeholder in column 0 and the description in
     * column 1, so the text lines up whether or not an icon is present.
     */
    private static GridPane buildCaption(Optional<ImageView> image, String description, String style ) {
        GridPane grid = new GridPane( );
        int viewSize = UiThread.scaleX(32);

        // Create the description.
        javafx.scene.text.Text text = new javafx.scene.text.Text();
        text.setText(description);
        text.setStyle(style);
        // Text color comes from the theme key "text", falling back to the system black.
        text.setFill( UiThread.toFxColor( Theme.get("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK))));
        if (image.isPresent()) {
            image.get().maxWidth(viewSize);
            image.get().maxHeight(viewSize);
            // The icon is fitted into a square of viewSize pixels.
            image.get().setFitWidth(viewSize);
            image.get().setFitHeight(viewSize);
            grid.add(image.get(), 0, 0);
            grid.add(text, 1,0);
        } else {
            // add an empty box - to align the icon and the text by approximately.
            grid.add(new HBox(), 0, 0);
            grid.add(text, 1,0);
        }


        // Ensure that we have a spacing between the icon and the text.
        // Ensure that the icon column has a minimum size.
        double widthPadded = viewSize * 1.2;
        // A minimum width of 1.2 times the icon size keeps a gap before the text; at a scale of 1
        // that is 32 × 1.2 = 38.4 pixels.
        ColumnConstraints iconColumnMinWidth = new ColumnConstraints();
        iconColumnMinWidth.setMinWidth(widthPadded);
        iconColumnMinWidth.setHalignment(HPos.CENTER);
        grid.getColumnConstraints().add(iconColumnMinWidth);

        ColumnConstraints textColumn = new ColumnConstraints();
        // The text column takes 90 percent of the grid width and is centered.
        textColumn.setPercentWidth(90);
        textColumn.setHalignment(HPos.CENTER);
        grid.getColumnConstraints().add(textColumn);

        grid.setPadding(new Insets(0,0,0,0));
        return grid;
    }


    private Composite createStatsTab(Composite parent) {
        // Create the container for this panels's widgets.
        Composite outer = new Composite(parent,SWT.NONE);
        outer.setLayout(LayoutFactory.create().columns(1).margins(10,10).build());
        // A white background is set on the page, the toolbar and the content alike.
        outer.setBackground( Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

        ToolBar toolbar = WidgetFactory.TOOLBAR.create(outer);
        toolbar.setLayoutData( GridDataBuilder.create().fill(true,false).build());
        toolbar.setBackground( Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

        ToolItem copy = new ToolItem(toolbar,SWT.PUSH);
        copy.setImage( IconManager.getIcon( IconKey.Copy));
        copy.setToolTipText("Copy the statistics below into clipboard");
        // The button runs CopyStatsAction, which is given this panel.
        copy.addSelectionListener( new CopyStatsAction(this));

        // Scrolled composite contains the statistics content.
        ScrolledComposite scrollContainer = new ScrolledComposite(outer, SWT.H_SCROLL | SWT.V_SCROLL);
         // Both expand flags stretch statsContent to the visible area of the scroller.
         scrollContainer.setExpandHorizontal(true);
         scrollContainer.setExpandVertical(true);
         scrollContainer.setLayoutData(GridDataBuilder.create().fill(true,true).build());

        statsContent = new Composite(scrollContainer,SWT.NONE);
        statsContent.setLayout(LayoutFactory.create().columns(2).margins(UiThread.scaleX(10),UiThread.scaleY(10)).build());
        statsContent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        scrollContainer.setContent(statsContent);

        return outer;
    }


    // Copies the statistics rows into the clipboard.
    final void copyStatistics() {
        // When no node is shown, nothing is copied and the clipboard is left as it is.
        if (currentNode == null) return;

        // Repeats the dispatch of showField and showTyped with a StatsClipboardBuilder, whose text
        // field is copied below.
        StatsClipboardBuilder builder = new StatsClipboardBuilder(this);
        if (currentNode instanceof FieldNode) {
            builder.buildFieldStats(((FieldNode) currentNode), analysis);
        } else if (currentNode instanceof TypedNode) {
            TypedNode Typed = (TypedNode) currentNode;
            if (Typed.isInArray()) {
                builder.buildElementSummary(Typed, Typed.getField());
            } else {
                builder.buildTypedStats(Typed, Typed.getField());
            }
        }

        // Copy the text of the stats into the clipboard.
        final Clipboard clipboard = Clipboard.getSystemClipboard();
        // A single plain-text entry replaces the clipboard's content; this is the JavaFX system
        // clipboard, not the SWT one.
        ImmutableMap<DataFormat, Object> clipBoardContent =  ImmutableMap.<DataFormat, Object>builder().put(
                DataFormat.PLAIN_TEXT, builder.text.toString()).build();
        clipboard.setContent(clipBoardContent);
    }
}
