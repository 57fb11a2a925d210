package app.utils.gui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Loads images from the class path (paths such as {@code t3/utils/Icons8/light/16x16/Close.png}).
 * Loaded images are cached per path and live as long as the display; the images that the
 * drawing helpers make (colour swatches, overlays, badges) belong to the caller.
 */
public final class ImageLoader {

    private static final Map<String, Image> CACHE = new ConcurrentHashMap<>();

    private ImageLoader() {
    }

    private static String resource(String path) {
        return path.startsWith("/") ? path : "/" + path;
    }

    /** True when the class path holds the image. */
    public static boolean exists(String path) {
        return path != null && ImageLoader.class.getResource(resource(path)) != null;
    }

    /**
     * Disposes the cached images and empties the cache; images asked for later are loaded again.
     */
    public static void disposeAll() {
        for (Image image : CACHE.values()) {
            if (!image.isDisposed()) {
                image.dispose();
            }
        }
        CACHE.clear();
    }

    /** The cached image for the path, or null (logged) when there is none. */
    public static Image load(String path) {
        return load(path, true);
    }

    /** The cached image for the path, or null (logged when asked) when there is none. */
    public static Image load(String path, boolean log) {
        if (path == null) {
            return null;
        }
        Image cached = CACHE.get(path);
        if (cached != null && !cached.isDisposed()) {
            return cached;
        }
        try (InputStream in = ImageLoader.class.getResourceAsStream(resource(path))) {
            if (in == null) {
                if (log) {
                    Logger.warn("Image not found: {}", path);
                }
                return null;
            }
            Display display = Display.getDefault();
            Image image = new Image(display, in);
            CACHE.put(path, image);
            display.disposeExec(image::dispose);
            return image;
        } catch (IOException | RuntimeException e) {
            if (log) {
                Logger.warn(e, "Cannot load image {}", path);
            }
            return null;
        }
    }

    public static Image loadImage(String path) {
        return load(path, true);
    }

    public static Image loadImage(String path, boolean log) {
        return load(path, log);
    }

    public static Image getImage(String path) {
        return load(path, true);
    }

    /** A copy of the image at the path scaled to the size (owned by the caller), or null. */
    public static Image loadScaled(String path, int width, int height) {
        Image image = load(path);
        if (image == null) {
            return null;
        }
        return new Image(image.getDevice(), image.getImageData().scaledTo(width, height));
    }

    /** The image as a JavaFX image, or null when there is none. */
    public static javafx.scene.image.Image loadFxImage(String path) {
        try (InputStream in = ImageLoader.class.getResourceAsStream(resource(path))) {
            return in == null ? null : new javafx.scene.image.Image(in);
        } catch (IOException e) {
            Logger.warn(e, "Cannot load image {}", path);
            return null;
        }
    }

    /** The resource's bytes in Base64 (for data: URLs in HTML), or "" when it is missing. */
    public static String toBase64(String path) {
        try (InputStream in = ImageLoader.class.getResourceAsStream(resource(path))) {
            return in == null ? "" : Base64.getEncoder().encodeToString(in.readAllBytes());
        } catch (IOException e) {
            Logger.warn(e, "Cannot read {}", path);
            return "";
        }
    }

    /** A solid image of the colour. */
    public static Image createColorImage(Color color, int width, int height) {
        Image image = new Image(color.getDevice(), width, height);
        GC gc = new GC(image);
        try {
            gc.setBackground(color);
            gc.fillRectangle(0, 0, width, height);
        } finally {
            gc.dispose();
        }
        return image;
    }

    /** A colour swatch: a block of the colour with a grey border. */
    public static Image createSwatch(Color color, int width, int height) {
        Image image = createColorImage(color, width, height);
        GC gc = new GC(image);
        try {
            gc.setForeground(color.getDevice().getSystemColor(SWT.COLOR_GRAY));
            gc.drawRectangle(0, 0, width - 1, height - 1);
        } finally {
            gc.dispose();
        }
        return image;
    }

    /** The icon at the path drawn over the base image (the icon alone when there is no base). */
    public static Image overlay(Image base, String iconPath) {
        Image icon = load(iconPath);
        if (base == null) {
            return icon == null ? null : new Image(icon.getDevice(), icon, SWT.IMAGE_COPY);
        }
        if (icon == null) {
            return base;
        }
        Rectangle b = base.getBounds();
        Image result = new Image(base.getDevice(), base.getImageData());
        GC gc = new GC(result);
        try {
            Rectangle i = icon.getBounds();
            gc.drawImage(icon, Math.max(0, b.width - i.width), Math.max(0, (b.height - i.height) / 2));
        } finally {
            gc.dispose();
        }
        return result;
    }

    /** The image with a small text badge in its lower right corner. */
    public static Image withBadge(Image image, String badge) {
        if (image == null) {
            return null;
        }
        Rectangle b = image.getBounds();
        Image result = new Image(image.getDevice(), image.getImageData());
        GC gc = new GC(result);
        try {
            gc.setFont(Display.getDefault().getSystemFont());
            var extent = gc.textExtent(badge);
            int x = Math.max(0, b.width - extent.x);
            int y = Math.max(0, b.height - extent.y);
            gc.setBackground(image.getDevice().getSystemColor(SWT.COLOR_RED));
            gc.setForeground(image.getDevice().getSystemColor(SWT.COLOR_WHITE));
            gc.fillRectangle(x, y, extent.x, extent.y);
            gc.drawText(badge, x, y, true);
        } finally {
            gc.dispose();
        }
        return result;
    }
}
