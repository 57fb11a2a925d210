/*
 * Maps field types to icon keys and icon keys to classpath resource paths, then loads the icon as
 * an SWT image, a JavaFX image or an AWT BufferedImage. Both maps are filled once in the
 * constructor. Most paths combine the theme's icon root with a directory supplied by the subclass
 * through getIconDirectory, while the three collection kinds take their paths from IconManager.
 * Every lookup goes from field type to key to path to loader, and a missing mapping yields null or
 * an empty Optional; loadBufferedImage instead throws when the resource cannot be read.
 */
package app.utils.docsview;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import org.eclipse.swt.graphics.Image;
import org.pmw.tinylog.Logger;

import app.utils.document.FieldType;
import app.utils.gui.ImageLoader;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.gui.theming.ThemeManager;

public abstract class TypeIconProvider {
    /**
     * Resource path for each icon key, filled by initIconPaths.
     */
    private final Map<IconKey, String> iconPaths = new HashMap<>();
    /**
     * Icon key for each field type; several types share a key, e.g. OBJECT and DOCUMENT both use
     * iconObject, and MIXED and MULTIPLE both use multipleTypes.
     */
    private final Map<FieldType, IconKey> fieldTypeIcons = new HashMap<>();

    public TypeIconProvider() {
        // initIconPaths calls the abstract getIconDirectory from this constructor, so a subclass
        // implementation runs before that subclass's own fields are initialised and must not
        // depend on them.
        initIconPaths();
        initFieldTypeIcons();
    }

    private void initFieldTypeIcons() {
        fieldTypeIcons.put(FieldType.OBJECT,              IconKey.iconObject );
        fieldTypeIcons.put(FieldType.DOCUMENT,            IconKey.iconObject );
        fieldTypeIcons.put(FieldType.UNKNOWN,             IconKey.iconOther  );
        fieldTypeIcons.put(FieldType.ARRAY,               IconKey.iconArray  );
        fieldTypeIcons.put(FieldType.BINARY,              IconKey.iconBinary );
        fieldTypeIcons.put(FieldType.BOOLEAN,             IconKey.iconBool   );
        fieldTypeIcons.put(FieldType.CODE,                IconKey.iconCode   );
        fieldTypeIcons.put(FieldType.CODE_WITH_SCOPE,     IconKey.iconCodePlus);
        fieldTypeIcons.put(FieldType.DATE,                IconKey.iconDate );
        fieldTypeIcons.put(FieldType.OBJECT_ID,           IconKey.iconId     );
        fieldTypeIcons.put(FieldType.NUMBER,              IconKey.iconNumber );
        fieldTypeIcons.put(FieldType.NUMBER_INT,          IconKey.iconInt32  );
        fieldTypeIcons.put(FieldType.NUMBER_LONG,         IconKey.iconInt64  );
        fieldTypeIcons.put(FieldType.NUMBER_DECIMAL,      IconKey.iconDecimal128   );
        fieldTypeIcons.put(FieldType.DBREF,               IconKey.iconDBRef  );
        fieldTypeIcons.put(FieldType.STRING,              IconKey.iconString );
        fieldTypeIcons.put(FieldType.SYMBOL,              IconKey.iconSymbol  );
        fieldTypeIcons.put(FieldType.TIMESTAMP,           IconKey.iconTimestamp);
        fieldTypeIcons.put(FieldType.REGEX,               IconKey.iconRegex  );
        fieldTypeIcons.put(FieldType.MIN_KEY,             IconKey.iconMinKey  );
        fieldTypeIcons.put(FieldType.MAX_KEY,             IconKey.iconMaxKey  );
        fieldTypeIcons.put(FieldType.MIXED,               IconKey.multipleTypes);
        fieldTypeIcons.put(FieldType.NULL,                IconKey.iconNull  );
        fieldTypeIcons.put(FieldType.MULTIPLE,            IconKey.multipleTypes  );

        fieldTypeIcons.put(FieldType.COLLECTION,                    IconKey.Collection  );
        fieldTypeIcons.put(FieldType.TIMESERIES_COLLECTION,         IconKey.CollectionTimeSeries );
        fieldTypeIcons.put(FieldType.CLUSTERED_COLLECTION,          IconKey.CollectionClustered  );
    }

    private void initIconPaths() {
        // The theme root is read once, here; the stored path strings do not follow a later theme
        // change.
        final String BLACK = ThemeManager.INSTANCE.getIconRootPath();

        // Root, directory and file name are concatenated with no separator added, so the root and
        // the subclass directory must carry any trailing separator themselves.
        iconPaths.put(IconKey.iconObject,      BLACK + getIconDirectory() + "Type-object-color.png");
        iconPaths.put(IconKey.iconOther,       BLACK + getIconDirectory() + "Type-other-color.png");
        iconPaths.put(IconKey.iconArray,       BLACK + getIconDirectory() + "Type-array-color.png");
        iconPaths.put(IconKey.iconBinary,      BLACK + getIconDirectory() + "Type-binary-color.png");
        iconPaths.put(IconKey.iconBool,        BLACK + getIconDirectory() + "Type-boolean-color.png");
        iconPaths.put(IconKey.iconCode,        BLACK + getIconDirectory() + "Type-code-color.png");
        iconPaths.put(IconKey.iconCodePlus,    BLACK + getIconDirectory() + "Type-code-plus-color.png");
        iconPaths.put(IconKey.iconDate,        BLACK + getIconDirectory() + "Type-date-color.png");
        iconPaths.put(IconKey.iconId,          BLACK + getIconDirectory() + "Type-id-color.png");
        iconPaths.put(IconKey.iconNumber,      BLACK + getIconDirectory() + "Type-number-color.png");
        iconPaths.put(IconKey.iconInt32,       BLACK + getIconDirectory() + "Type-int32-color.png");
        iconPaths.put(IconKey.iconInt64,       BLACK + getIconDirectory() + "Type-int64-color.png");
        iconPaths.put(IconKey.iconDecimal128,  BLACK + getIconDirectory() + "Type-decimal128-color.png");
        iconPaths.put(IconKey.iconDBRef,       BLACK + getIconDirectory() + "Type-ref-color.png");
        iconPaths.put(IconKey.iconString,      BLACK + getIconDirectory() + "Type-string-color.png");
        iconPaths.put(IconKey.iconSymbol,      BLACK + getIconDirectory() + "Type-symbol-color.png");
        iconPaths.put(IconKey.iconTimestamp,   BLACK + getIconDirectory() + "Type-timestamp-color.png");
        iconPaths.put(IconKey.iconRegex,       BLACK + getIconDirectory() + "Type-regex-color.png");
        iconPaths.put(IconKey.iconMinKey,      BLACK + getIconDirectory() + "Type-minkey-color.png");
        iconPaths.put(IconKey.iconMaxKey,      BLACK + getIconDirectory() + "Type-maxkey-color.png");
        iconPaths.put(IconKey.iconNull,        BLACK + getIconDirectory() + "Type-null-color.png");
        iconPaths.put(IconKey.multipleTypes,   BLACK + getIconDirectory() + "Type-multiple-color.png");

        // These three keys take their full path from IconManager, independent of the theme root
        // and the subclass directory.
        iconPaths.put(IconKey.Collection,                   IconManager.getIconPath(IconKey.Collection));
        iconPaths.put(IconKey.CollectionTimeSeries,         IconManager.getIconPath(IconKey.CollectionTimeSeries));
        iconPaths.put(IconKey.CollectionClustered,          IconManager.getIconPath(IconKey.CollectionClustered));
    }

    protected abstract String getIconDirectory();

    /**
     * Returns null for a field type with no mapping, including null; otherwise loads through
     * loadIcon with tracking on.
     */
    public Image getIcon(final FieldType type) {
        if (fieldTypeIcons.containsKey(type)) {
            return loadIcon(fieldTypeIcons.get(type));
        }

        return null;
    }

    /**
     * Returns null when the key has no stored path; otherwise passes the path and the track flag
     * to ImageLoader unchanged.
     */
    public Image loadIcon(final IconKey key, final boolean track) {
        final String resourcePath = iconPaths.get(key);

        if (resourcePath == null) return null;

        return ImageLoader.loadImage(resourcePath, track);
    }

    public Image loadIcon(final IconKey key) {
        return loadIcon(key, true);
    }

    /**
     * Empty when the type has no key or the key has no path; e.g. FieldType.STRING resolves to the
     * stored iconString path.
     */
    public Optional<String> getIconPath(FieldType type) {
        IconKey iconKey = fieldTypeIcons.get(type);

        if (iconKey == null) {
            return Optional.empty();
        }

        return Optional.ofNullable(iconPaths.get(iconKey));
    }

    /**
     * The image is loaded only when a path is found; if the loader returns null, the Optional is
     * empty.
     */
    public Optional<javafx.scene.image.Image> getFxIcon(final FieldType type) {
        return getIconPath(type).map(TypeIconProvider::loadFxImage);
    }

    public static javafx.scene.image.Image loadFxImage(final String resourcePath) {
        return ImageLoader.loadFxImage(resourcePath);
    }

    public Optional<BufferedImage> getBufferedIcon(final FieldType type) {
        return getIconPath(type).map(TypeIconProvider::loadBufferedImage);
    }

    /**
     * Reads through this class's class loader and turns a missing resource into an IOException, so
     * missing and unreadable files both end in the same log-and-throw path as an unchecked
     * RuntimeException. If ImageIO finds no reader for the data it returns null, and
     * getBufferedIcon then yields an empty Optional.
     */
    public static BufferedImage loadBufferedImage(final String resourcePath) {
        try (InputStream is = TypeIconProvider.class.getClassLoader().getResourceAsStream(resourcePath)) {
            if (is == null) {
                throw new IOException();
            }

            return ImageIO.read(is);
        } catch (IOException x) {
            Logger.error(x, "Could not load image at resource path '" + resourcePath + "'.");
            throw new RuntimeException("Could not load image at resource path '" + resourcePath + "'.", x);
        }
    }
}
