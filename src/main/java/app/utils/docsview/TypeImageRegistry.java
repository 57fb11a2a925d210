package app.utils.docsview;

import org.eclipse.swt.graphics.Image;

import app.utils.document.FieldType;

/**
 * The type icons that the documents views show beside values: the theme's 16x16 type icons.
 */
public final class TypeImageRegistry extends TypeIconProvider {

    private static TypeImageRegistry instance;

    private TypeImageRegistry() {
    }

    /**
     * Creation is synchronized, so callers on several threads all get the same single instance.
     */
    public static synchronized TypeImageRegistry getInstance() {
        if (instance == null) {
            instance = new TypeImageRegistry();
        }
        return instance;
    }

    @Override
    protected String getIconDirectory() {
        // The relative directory the base class takes the icons from.
        return "16x16/";
    }

    /**
     * The icon of the type, or null for a type without one.
     */
    public Image getImage(FieldType type) {
        return getIcon(type);
    }
}
