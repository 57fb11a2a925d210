package app.eldanex.gui;

import app.utils.gui.ImageLoader;

/**
 * What the main window's views share: the resources they draw with.
 */
public class WindowContext {

    /**
     * Created with the context, so getResources always returns the same instance.
     */
    private final Resources resources = new Resources();

    public Resources getResources() {
        return resources;
    }

    /**
     * The shared drawing resources.
     */
    public static class Resources {

        private final ImageCache imageCache = new ImageCache();

        public ImageCache getImageCache() {
            return imageCache;
        }
    }

    /**
     * The images loaded for the views, kept until the display goes.
     */
    public static class ImageCache {

        /**
         * Releases the cached images, as after a graphics error.
         */
        public void dispose() {
            // ImageCache holds no state of its own; dispose goes to the static ImageLoader, which
            // is the same for every WindowContext.
            ImageLoader.disposeAll();
        }
    }
}
