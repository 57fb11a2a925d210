package t3.utils.explain.view.base;

import t3.utils.explain2.Area;

/**
 * A plain text label.
 */
public abstract class BaseTextLabel extends BaseElement {
    private String text = "";

    protected BaseTextLabel(Area parent) {
        super(parent);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Null becomes the empty string, so getText never returns null.
        this.text = text == null ? "" : text;
    }
}
