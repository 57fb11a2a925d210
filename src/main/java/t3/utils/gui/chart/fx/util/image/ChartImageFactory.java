package t3.utils.gui.chart.fx.util.image;

import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.image.WritableImage;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * Converts images between SWT and JavaFX, pixel by pixel (what javafx-swt's SWTFXUtils does).
 */
public final class ChartImageFactory {

    private ChartImageFactory() {
    }

    /**
     * A JavaFX image of the SWT image data.
     *
     * @param data The SWT image.
     * @param target An image to draw into when it has the right size, or null for a new one.
     * @return The JavaFX image.
     */
    public static WritableImage toFxImage(ImageData data, WritableImage target) {
        // The target is reused only when its size matches exactly.
        WritableImage result = target != null && target.getWidth() == data.width && target.getHeight() == data.height
                ? target : new WritableImage(data.width, data.height);
        for (int y = 0; y < data.height; y++) {
            for (int x = 0; x < data.width; x++) {
                RGB rgb = data.palette.getRGB(data.getPixel(x, y));
                // Per-pixel alpha wins. Otherwise only the transparent pixel value is fully clear
                // and the rest is opaque.
                int alpha = data.alphaData != null ? data.getAlpha(x, y)
                        : data.transparentPixel >= 0 && data.getPixel(x, y) == data.transparentPixel ? 0 : 255;
                // Example: RGB (255, 128, 0) at alpha 255 packs to 0xFFFF8000.
                result.getPixelWriter().setArgb(x, y, alpha << 24 | rgb.red << 16 | rgb.green << 8 | rgb.blue);
            }
        }
        return result;
    }

    /** The SWT image data of a JavaFX image, with its alpha channel. */
    public static ImageData toImageData(Image image) {
        // SWT cannot make a zero-sized image, so an empty picture becomes 1x1. The loops below use
        // the real size and then do not run.
        int width = Math.max(1, (int) image.getWidth());
        int height = Math.max(1, (int) image.getHeight());
        ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        PixelReader reader = image.getPixelReader();
        for (int y = 0; y < (int) image.getHeight(); y++) {
            for (int x = 0; x < (int) image.getWidth(); x++) {
                int argb = reader.getArgb(x, y);
                data.setPixel(x, y, argb & 0xFFFFFF);
                // Example: 0x80FF0000 gives pixel 0xFF0000 and alpha 128; the unsigned shift keeps
                // alpha within 0 to 255.
                data.setAlpha(x, y, argb >>> 24);
            }
        }
        return data;
    }
}
