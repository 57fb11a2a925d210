package t3.utils.gui.chart;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.image.PixelReader;
import javafx.scene.image.WritableImage;

import org.eclipse.swt.internal.gtk.GDK;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Renders JavaFX scenes (charts) off screen into PNG images, one after the other on the JavaFX
 * thread. The parent is the GUI control the charts are made for: JavaFX is started embedded in
 * its display, so the SWT UI thread is also the JavaFX thread (as SWT's FXCanvas does; a second
 * GTK event loop next to SWT's would never run), and once the parent is disposed nothing more is
 * rendered.
 */
public class SceneRenderer
{
    private final Composite parent;

    public SceneRenderer(Composite parent)
    {
        this.parent = parent;
        // Blocks until JavaFX is started on the display's UI thread, which startPlatform needs.
        parent.getDisplay().syncExec(SceneRenderer::startPlatform);
    }

    /**
     * Renders the supplied scene. The future holds the PNG bytes, or null when the supplier gives
     * no scene or the whole operation (job) is already done or cancelled; it fails if rendering
     * fails.
     */
    public CompletableFuture<byte[]> render(Supplier<Optional> sceneSupplier, CompletableFuture job)
    {
        CompletableFuture<byte[]> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try
            {
                // Checked on the JavaFX thread when the render runs, not when it was queued.
                if (job.isDone() || parent.isDisposed())
                {
                    result.complete(null);
                    return;
                }
                Optional scene = sceneSupplier.get();
                if (!scene.isPresent())
                {
                    result.complete(null);
                    return;
                }
                WritableImage image = ((Scene) scene.get()).snapshot(null);
                result.complete(toPng(image));
            }
            catch (Exception | Error e)
            {
                // Errors are caught too, so the future always completes instead of staying
                // pending.
                Logger.error(e, "Could not render a chart.");
                result.completeExceptionally(e);
            }
        });
        return result;
    }

    /** Starts JavaFX on the calling (SWT UI) thread unless it runs already. */
    private static void startPlatform()
    {
        try
        {
            // Must be set before startup, so JavaFX treats the calling SWT UI thread as its event
            // thread.
            System.setProperty("javafx.embed.isEventThread", "true");
            // Throws IllegalStateException when JavaFX runs already, which also skips the handler
            // reset below.
            Platform.startup(() -> { });
            // keep the runtime for later renders
            Platform.setImplicitExit(false);
            // JavaFX took GDK's event handler over, so SWT saw no event times and its pop-up menus
            // never opened: SWT's handler is set back (JavaFX shows no window of its own here).
            Field eventProc = Display.class.getDeclaredField("eventProc");
            eventProc.setAccessible(true);
            // getCurrent() is the display of this thread, since the constructor runs this method
            // via syncExec.
            GDK.gdk_event_handler_set(eventProc.getLong(Display.getCurrent()), 0, 0);
        }
        catch (IllegalStateException alreadyStarted)
        {
            // started before
        }
        catch (ReflectiveOperationException e)
        {
            Logger.error(e, "Could not give SWT its event handler back.");
        }
    }

    private static byte[] toPng(WritableImage image) throws IOException
    {
        // Sizes are truncated to whole pixels; a zero width or height makes BufferedImage throw,
        // which fails the future.
        int width = (int) image.getWidth();
        int height = (int) image.getHeight();
        PixelReader reader = image.getPixelReader();
        BufferedImage buffered = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                // getArgb gives the same packed layout that TYPE_INT_ARGB stores, so pixels copy
                // unchanged.
                buffered.setRGB(x, y, reader.getArgb(x, y));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(buffered, "png", out);
        return out.toByteArray();
    }
}
