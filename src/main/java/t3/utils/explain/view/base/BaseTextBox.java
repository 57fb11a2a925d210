package t3.utils.explain.view.base;

import t3.utils.explain2.Area;

/**
 * A small box showing the icon of a plan element.
 */
public abstract class BaseTextBox extends BaseElement {

    /**
     * Holds no state. Subclasses draw the icon.
     */
    protected BaseTextBox(Area parent) {
        super(parent);
    }
}
