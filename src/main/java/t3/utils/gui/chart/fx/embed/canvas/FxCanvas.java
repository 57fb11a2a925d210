package t3.utils.gui.chart.fx.embed.canvas;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.image.WritableImage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.gui.chart.SceneRenderer;
import t3.utils.gui.chart.fx.util.image.ChartImageFactory;

/**
 * Stand-in for JavaFX's SWT bridge (FXCanvas of javafx-swt, which is not served here): shows a
 * JavaFX scene in an SWT canvas by painting a snapshot of it, taken again whenever the scene lays
 * itself out anew; a click is passed on to the button under the pointer.
 */
public class FxCanvas extends Canvas {
    private Scene scene;
    private Image image;

    public FxCanvas(Composite parent, int style) {
        // Double buffering avoids flicker when each new snapshot is painted.
        super(parent, style | SWT.DOUBLE_BUFFERED);
        // starts JavaFX on the SWT UI thread
        new SceneRenderer(parent);
        addListener(SWT.Paint, e -> {
            if (image != null && !image.isDisposed()) {
                e.gc.drawImage(image, 0, 0);
            }
        });
        addListener(SWT.Resize, e -> refresh());
        addListener(SWT.MouseUp, e -> click(e.x, e.y));
        addListener(SWT.Dispose, e -> {
            if (image != null) {
                image.dispose();
            }
        });
    }

    public void setScene(Scene scene) {
        this.scene = scene;
        // A layout pass of the root means its look may have changed, so a new snapshot is taken.
        // Each call adds another listener to the given scene.
        scene.getRoot().needsLayoutProperty().addListener((o, was, now) -> {
            if (now) {
                refresh();
            }
        });
        refresh();
    }

    public Scene getScene() {
        return scene;
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        if (image == null || image.isDisposed()) {
            return super.computeSize(wHint, hHint, changed);
        }
        // the picture's size in a scrolled area; elsewhere, as FXCanvas, the root's preferred size
        Parent root = scene.getRoot();
        Point size = getParent() instanceof ScrolledComposite ? new Point(image.getBounds().width, image.getBounds().height)
                : new Point((int) Math.ceil(root.prefWidth(-1)), (int) Math.ceil(root.prefHeight(-1)));
        return new Point(wHint == SWT.DEFAULT ? size.x : wHint, hHint == SWT.DEFAULT ? size.y : hHint);
    }

    /** Takes a new snapshot of the scene and paints it. */
    private void refresh() {
        if (scene == null || isDisposed()) {
            return;
        }
        // Runs on the JavaFX thread, which here is also the SWT UI thread, after the current
        // events.
        Platform.runLater(() -> {
            if (isDisposed()) {
                return;
            }
            // The scene keeps the size it first had, so its root is pictured instead: in a scrolled
            // area whole, as wide as the canvas (or its preferred width) and as tall as it asks;
            // elsewhere laid out at the canvas size, as FXCanvas does.
            Parent root = scene.getRoot();
            int prefWidth = (int) Math.ceil(root.prefWidth(-1));
            boolean scrolled = getParent() instanceof ScrolledComposite;
            if (scrolled) {
                // An empty root keeps its preferred width: the scene, not sized yet, sets that width
                // again at each snapshot, and a width changed back each time would never rest.
                root.resize(root.prefHeight(-1) > 0 ? Math.max(getSize().x, prefWidth) : prefWidth, root.prefHeight(-1));
            } else if (root.prefHeight(-1) > 0) {
                // an empty root likewise keeps its preferred size
                root.resize(getSize().x, getSize().y);
            }
            WritableImage snapshot = root.snapshot(null, null);
            // The snapshot lays the root out; asking then for another height, it is pictured again.
            if (scrolled && root.prefHeight(-1) != root.getLayoutBounds().getHeight()) {
                // Queues one more snapshot; this repeats until the laid-out height matches the
                // preferred one.
                refresh();
            }
            ImageData data = ChartImageFactory.toImageData(snapshot);
            // The new image is made back on the SWT side, and the canvas may be disposed by then.
            getDisplay().asyncExec(() -> {
                if (isDisposed()) {
                    return;
                }
                Point oldSize = image == null ? null : new Point(image.getBounds().width, image.getBounds().height);
                if (image != null) {
                    // The old image is freed before the new one replaces it, since SWT images hold
                    // system resources.
                    image.dispose();
                }
                image = new Image(getDisplay(), data);
                redraw();
                // Layout runs only when the picture changed size, so a same-sized snapshot just
                // repaints.
                if (oldSize == null || oldSize.x != data.width || oldSize.y != data.height) {
                    if (getParent() instanceof ScrolledComposite) {
                        ((ScrolledComposite) getParent()).setMinSize(prefWidth, data.height);
                    }
                    // its ancestors too, so a bar sized by the picture (the breadcrumb) takes its height
                    getShell().layout(new Control[] {this});
                }
            });
        });
    }

    private void click(int x, int y) {
        if (scene == null) {
            return;
        }
        Platform.runLater(() -> {
            // Canvas coordinates serve as scene coordinates because the root is pictured from the
            // origin.
            ButtonBase button = buttonAt(scene.getRoot(), x, y);
            if (button != null && !button.isDisabled()) {
                button.fire();
            }
        });
    }

    private static ButtonBase buttonAt(Node node, double x, double y) {
        Bounds bounds = node.localToScene(node.getBoundsInLocal());
        // An invisible node hides its whole subtree, and a point outside its bounds skips it.
        if (!node.isVisible() || !bounds.contains(x, y)) {
            return null;
        }
        if (node instanceof ButtonBase) {
            return (ButtonBase) node;
        }
        if (node instanceof Parent) {
            // Children are searched in list order and the first hit wins.
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                ButtonBase found = buttonAt(child, x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
