/*
 * Shows a rendered plan as an off-screen image inside a scrollable SWT composite, and paints a
 * highlight behind the framed node under the mouse. Drawing must follow the order createBuffer,
 * then drawImage calls, then finishDrawing, because imageGc exists only between the first and last
 * of these. The paint listener fills the damaged region with the background, paints the hover
 * rectangle, and then draws the image on top. PlanClickListener and TooltipTrackListener call back
 * into the package-private methods for menus, double clicks, tooltips and clearing the hover. Hit
 * testing goes through the factory host's hit tester on its root node.
 */
package t3.utils.explain.view;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import app.utils.gui.ColorUtils;
import app.utils.gui.ContextMenuItem;
import t3.utils.gui.dialogs.TextDialog;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.explain2.Area;
import t3.utils.explain2.Note;
import t3.utils.explain2.TextViewBase;
import t3.utils.explain.view.base.FramedNode;
import t3.utils.explain.view.base.BaseStepNode;

/**
 * A text view-based plan rendering surface.
 *
 */
public class PlanCanvas extends TextViewBase {
	/**
	 * The colours are fixed once in the constructor: dark themes use theme colours, and light
	 * themes use white with a pale blue highlight.
	 */
	private final Color backgroundColor;
	private final Color highlightColor;
	private final Color textColor;
	/**
	 * The inner composite is sized to the image, and its bounds are collapsed to zero while a
	 * buffer is rebuilt.
	 */
	private Composite canvas;
	/**
	 * Stays null until the first createBuffer; while it is null the paint listener draws nothing.
	 */
	private Image image = null;
	/**
	 * Non-null only between createBuffer and finishDrawing.
	 */
	private GC imageGc = null;

	/**
	 * The highlighted area; only a FramedNode or null, as updateHover enforces.
	 */
	private Area hoverNode = null;

	public PlanCanvas(Composite parent) {
		super(parent);
		// Passes system black as the second argument, for when the theme supplies no "text"
		// colour.
		textColor = Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		if (ThemeManager.current.isDarkTheme()) {
			backgroundColor = Theme.getColor("secondary-background");
			highlightColor = Theme.getColor("tertiary-background");
		}
		else {
			backgroundColor = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
			highlightColor = ColorUtils.rgb(0xDF, 0xF1, 0xFF);
		}

		// The colour fields must be assigned before this call, because createScrollPane reads
		// backgroundColor and textColor.
		final var pane = createScrollPane(parent);
		canvas = createCanvas(pane);
		pane.setContent(canvas);
	}

	private ScrolledComposite createScrollPane(Composite parent) {
		final var pane = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		pane.setLayoutData(GridDataBuilder.builder()
				.minimumSize(4, 4)
				.span(1, 1)
				.grab(true, true)
				.indent(0, 0)
				.build());
		pane.setLayout(LayoutFactory.builder()
				.numColumns(1)
				.equalWidth(false)
				.marginWidth(0, 0)
				.marginHeight(0, 0)
				.margins(0, 0, 0, 0)
				.build());
		// The minimum scroll size is the parent's preferred size at construction time and is not
		// updated later.
		pane.setMinSize(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		pane.setBackground(backgroundColor);
		pane.setForeground(textColor);
		return pane;
	}

	private Composite createCanvas(Composite parent) {
		final var canvas = new Composite(parent, SWT.NONE);
		// The order of fill, highlight, then image matters: finishDrawing makes the image
		// background transparent, so the highlight rectangle painted first shows through it.
		canvas.addPaintListener(ev -> {
			if (image != null) {
				GC gc = ev.gc;
				gc.setBackground(backgroundColor);
				gc.setForeground(textColor);
				gc.fillRectangle(ev.x, ev.y, ev.width, ev.height);
				if (hoverNode != null) {
					gc.setBackground(highlightColor);
					var r = hoverNode.getBounds();
					gc.fillRectangle(r);
				}
				// Copies only the damaged rectangle, from the same position in the image to the
				// same position on screen.
				gc.drawImage(image, ev.x, ev.y, ev.width, ev.height, ev.x, ev.y, ev.width, ev.height);
			}
		});
		canvas.addMouseMoveListener(e -> {
			var pt = canvas.toControl(canvas.toDisplay(e.x, e.y));
			updateHover(pt.x, pt.y);
		});
		canvas.addMouseListener(new PlanClickListener(this, canvas));
		canvas.addMouseTrackListener(new TooltipTrackListener(this, canvas));
		return canvas;
	}

	/**
	 * Create a drawing buffer with the specified width and height, filled with the background color.
	 * Images are drawn into it with {@link #drawImage(Image, int, int)} and it is shown by {@link #finishDrawing()}.
	 */
	public void createBuffer(int width, int height) {
		// Collapsing the canvas first keeps a half-drawn buffer from being shown.
		hideCanvas();
		if (image != null) {
			image.dispose();
			image = null;
		}
		final var img = new Image(getDisplay(), width, height);
		// The temporary img is disposed in finally even if withBackground throws; only the
		// returned image is kept.
		try {
			image = UiThread.withBackground(img, backgroundColor);
		}
		finally {
			img.dispose();
		}
		// This GC stays open until finishDrawing disposes it.
		imageGc = new GC(image);
		imageGc.setBackground(backgroundColor);
		imageGc.setForeground(textColor);
		imageGc.fillRectangle(0, 0, width, height);
	}

	public void drawImage(Image img, int x, int y) {
		// Valid only after createBuffer and before finishDrawing; at any other time imageGc is
		// null.
		imageGc.drawImage(img, x, y);
	}

	public void finishDrawing() {
		// The GC is disposed before the pixels are read back, so all drawing is complete.
		imageGc.dispose();
		imageGc = null;
		// Background pixels become transparent so the highlight painted beneath shows through.
		final var data = image.getImageData();
		data.transparentPixel = data.palette.getPixel(backgroundColor.getRGB());
		// The old image is disposed before being replaced by one built from the altered image
		// data.
		image.dispose();
		image = new Image(getDisplay(), data);
		showCanvas();
	}

	private void hideCanvas() {
		canvas.setBounds(0, 0, 0, 0);
	}

	private void showCanvas() {
		// Matching the image size lets the scroll pane scroll across the whole diagram; update()
		// forces the paint to happen now rather than later.
		canvas.setBounds(image.getBounds());
		canvas.redraw();
		canvas.update();
	}

	public Composite getCanvas() {
		return canvas;
	}

	public Display getDisplay() {
		return canvas.getDisplay();
	}

	/**
	 * Trace: when the pointer moves from node A to node B, clearHover unhighlights A and setHover
	 * then highlights B. While it stays on A, the method returns at the "already highlighted"
	 * check. When it moves onto empty space, it clears the hover and returns.
	 */
	private void updateHover(int x, int y) {
		var hovered = findHoverNode(x, y);
		// Only FramedNode areas are highlightable; anything else counts as no hover.
		if (!(hovered instanceof FramedNode)) {
			hovered = null;
		}

		/*
		 * Clear hover state when anything changes.
		 */
		if (hovered != hoverNode) {
			clearHover();
		}

		/*
		 * Break out if nothing highlightable is under the pointer.
		 */
		if (hovered == null) {
			return;
		}

		if (hoverNode != null) {
			// Already highlighted.
			return;
		}

		setHover(hovered);
	}

	/**
	 * Walks up the parent chain from the hit area to the nearest FramedNode, or null if none.
	 */
	private Area findHoverNode(int x, int y) {
		// The hit area may be an inner element, so the walk climbs to its enclosing frame.
		Area target = nodeAt(x, y);
		while (target != null && !(target instanceof FramedNode)) {
			target = target.getParent();
		}
		return target;
	}

	private void redrawHover() {
		// Invalidates only the node's bounds; the false argument means children are not redrawn.
		var r = hoverNode.getBounds();
		canvas.redraw(r.x, r.y, r.width, r.height, false);
	}

	final void clearHover() {
		/*
		 * Break out if the tracking state is already clear.
		 */
		if (hoverNode == null) {
			return;
		}

		// Redraws before nulling, because redrawHover reads hoverNode to know which area to
		// repaint.
		redrawHover();
		hoverNode = null;
	}

	private void setHover(Area hovered) {
		// Assigned before the redraw so the paint listener sees the new node.
		hoverNode = hovered;
		redrawHover();
	}

	final void showContextMenu(int x, int y) {
		if (hoverNode == null) {
			return;
		}

		// Captured in a local so the menu actions act on this node even if the hover changes
		// before an item is chosen.
		var hovered = hoverNode;

		Menu menu = new Menu(canvas);
		// The help item appears only when the node has a Note, and the JSON item only for step
		// nodes; a framed node with neither gets a menu with no items.
		if (hovered.getNote() instanceof Note) {
			ContextMenuItem.create("What's this?", menu, (Listener) event -> showHelp(hovered))
					.setImage(IconManager.getIcon(IconKey.Info));
		}
		if (hovered instanceof BaseStepNode) {
			ContextMenuItem.create("View original JSON fragment", menu, (Listener) event -> showJsonFragment((BaseStepNode) hovered))
					.setImage(IconManager.getIcon(IconKey.DocumentView));
		}
		final Menu menuPopup = menu;
		UiThread.popup(menuPopup);
	}

	final void openFragmentOnDoubleClick(int x, int y) {
		// Acts on the currently highlighted node rather than on the click coordinates.
		if (hoverNode instanceof BaseStepNode) {
			showJsonFragment((BaseStepNode) hoverNode);
		}
	}

	private void showJsonFragment(BaseStepNode note) {
		// Both the JSON view and the help dialog do nothing unless the VISUAL_EXPLAIN feature is
		// enabled for this shell.
		if (!AppInfo.isEnabled(getParent().getShell(), AppFeature.VISUAL_EXPLAIN)) {
			return;
		}
		// The document comes from the step's stage, through its plan.
		Document doc = note.getStage().getPlan().getDocument();
		UiThread.showJson(getParent().getShell(), doc);
	}

	private void showHelp(Area area) {
		if (!AppInfo.isEnabled(getParent().getShell(), AppFeature.VISUAL_EXPLAIN)) {
			return;
		}
		var hovered = area.getNote();
		if (hovered instanceof Note) {
			final var dlg = new TextDialog(getParent().getShell(), ((Note) hovered).getTitle(), ((Note) hovered).getText());
			dlg.open();
		}
	}

	final Area nodeAt(int x, int y) {
		// Tests against the whole tree from the host's root node; null means nothing was hit.
		return getFactoryHost().getHitTester().hitTest(getFactoryHost().getRootNode(), x, y);
	}

	@Override
	public void dispose() {
		// Either resource may be absent, depending on how far drawing got.
		if (imageGc != null) {
			imageGc.dispose();
		}
		if (image != null) {
			image.dispose();
		}
	}
}
