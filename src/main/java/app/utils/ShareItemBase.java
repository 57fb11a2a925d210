package app.utils;

import org.eclipse.swt.graphics.Image;

/**
 * Base of an entry in a sharing list: a label, a description and an icon; subclasses may work them
 * out from the item they wrap.
 */
public abstract class ShareItemBase {

    private final String label;

    private final String description;

    private final Image image;

    /**
     * The fields are final and have no setters, so a subclass must work out all three values in
     * its super(...) call.
     */
    protected ShareItemBase(String label, String description, Image image) {
        this.label = label;
        this.description = description;
        this.image = image;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public Image getImage() {
        return image;
    }
}
