package t3.utils.explain.view.base;

import t3.utils.explain2.Area;

/**
 * An arrow between plan elements.
 */
public abstract class BaseArrow extends BaseElement {

    protected BaseArrow(Area parent) {
        // Adds nothing to BaseElement. Subclasses supply the drawing.
        super(parent);
    }
}
