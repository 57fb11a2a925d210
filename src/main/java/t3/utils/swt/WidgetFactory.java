package t3.utils.swt;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;

/**
 * Creates the application's standard widgets with their usual styles: each constant is a
 * {@link Kind} whose {@code create(parent)} makes one, and the instance (INSTANCE, instance,
 * factory) offers the same as named methods.
 */
public final class WidgetFactory {

    /** A kind of widget: creates one in a parent. */
    public static final class Kind<T extends Control> {

        private final Function<Composite, T> maker;

        private Kind(Function<Composite, T> maker) {
            this.maker = maker;
        }

        /**
         * Each call makes a new widget under the parent. createWidget and createToolBar only
         * delegate to this method.
         */
        public T create(Composite parent) {
            return maker.apply(parent);
        }

        public T createWidget(Composite parent) {
            return create(parent);
        }

        public T createToolBar(Composite parent) {
            return create(parent);
        }
    }

    /** Style of the connection and resource trees on Windows (full-row selection). */
    public static final int TREE_STYLE_WINDOWS = SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL;
    /** Style of the connection and resource trees elsewhere. */
    public static final int TREE_STYLE_DEFAULT = SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL;
    /**
     * Chosen once, when the class loads, from the platform SWT runs on. TREE_STYLE_WINDOWS already
     * includes full-row selection, so ALTERNATE_TREE only adds it on other platforms.
     */
    public static final int TREE_STYLE = "win32".equals(SWT.getPlatform()) ? TREE_STYLE_WINDOWS : TREE_STYLE_DEFAULT;

    public static final Kind<Text> TEXT = new Kind<>(p -> new Text(p, SWT.SINGLE | SWT.BORDER));
    public static final Kind<Text> PASSWORD = new Kind<>(p -> new Text(p, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD));
    /**
     * An alias holds the same Kind object as the original, so changing one constant's style
     * changes all of its aliases.
     */
    public static final Kind<Text> PASSWORD_TEXT = PASSWORD;
    public static final Kind<Combo> COMBO = new Kind<>(p -> new Combo(p, SWT.DROP_DOWN | SWT.READ_ONLY));
    /** A read-only combo for choosing a BSON type. */
    public static final Kind<Combo> TYPE_COMBO = COMBO;
    public static final Kind<ToolBar> TOOL_BAR = new Kind<>(p -> new ToolBar(p, SWT.FLAT | SWT.RIGHT));
    /**
     * Every tool bar alias down to toolBarBuilder refers to TOOL_BAR itself, so they all make
     * identical flat tool bars with text to the right of the icons.
     */
    public static final Kind<ToolBar> TOOLBAR = TOOL_BAR;
    public static final Kind<ToolBar> toolBar = TOOL_BAR;
    public static final Kind<ToolBar> toolBars = TOOL_BAR;
    public static final Kind<ToolBar> toolBarFactory = TOOL_BAR;
    public static final Kind<ToolBar> toolBarBuilder = TOOL_BAR;
    /** Tool bar of the main window, icons with text to their right and no shadow. */
    public static final Kind<ToolBar> ROBO_TOOLBAR = new Kind<>(p -> new ToolBar(p, SWT.FLAT | SWT.RIGHT | SWT.NO_BACKGROUND));
    /** A small tool bar holding a help/info item. */
    public static final Kind<ToolBar> INFO_TOOLBAR = new Kind<>(p -> new ToolBar(p, SWT.FLAT));
    /** Vertical tool bar beside code snippets. */
    public static final Kind<ToolBar> snippetToolBarFactory = new Kind<>(p -> new ToolBar(p, SWT.FLAT | SWT.VERTICAL));
    /**
     * Headers and grid lines are switched on for every table made here. A caller that doesn't want
     * them has to turn them off.
     */
    public static final Kind<Table> TABLE = new Kind<>(p -> {
        Table t = new Table(p, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        t.setHeaderVisible(true);
        t.setLinesVisible(true);
        return t;
    });
    public static final Kind<Table> tableFactory = TABLE;
    public static final Kind<Tree> TREE = new Kind<>(p -> new Tree(p, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL));
    public static final Kind<Tree> trees = TREE;
    /** A tree without border and with full-row selection. */
    public static final Kind<Tree> ALTERNATE_TREE = new Kind<>(p -> new Tree(p, TREE_STYLE | SWT.FULL_SELECTION));
    public static final Kind<Tree> CHECKBOX_TREE = new Kind<>(p -> new Tree(p, SWT.BORDER | SWT.CHECK | SWT.V_SCROLL | SWT.H_SCROLL));

    /**
     * The constructor is private, so INSTANCE, instance and factory are this one object.
     */
    public static final WidgetFactory INSTANCE = new WidgetFactory();
    public static final WidgetFactory instance = INSTANCE;
    public static final WidgetFactory factory = INSTANCE;

    private WidgetFactory() {
    }

    public Combo createCombo(Composite parent) {
        return COMBO.create(parent);
    }

    public ToolBar createToolBar(Composite parent) {
        return TOOL_BAR.create(parent);
    }

    public Tree createTree(Composite parent) {
        return TREE.create(parent);
    }

    /** A grid layout builder without margins or spacing. */
    public static LayoutFactory.Builder compactLayout() {
        return LayoutFactory.fillDefaults();
    }

    /** A grid layout builder with SWT's default margins and spacing. */
    public static LayoutFactory.Builder defaultLayout() {
        return LayoutFactory.swtDefaults();
    }

    /**
     * Same as defaultLayout(): SWT's default margins and spacing, not the compact ones.
     */
    public static LayoutFactory.Builder newLayout() {
        return LayoutFactory.swtDefaults();
    }

    /** A grey (disabled-look) copy of the image. */
    public static Image grayOut(Image image) {
        // The result is a new image, separate from the source. The caller must dispose it.
        return new Image(image.getDevice(), image, SWT.IMAGE_GRAY);
    }
}
