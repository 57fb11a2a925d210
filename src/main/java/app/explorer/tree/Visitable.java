package app.explorer.tree;

/**
 * A tree node that hands itself to the matching visit method of a {@link NodeVisitor}.
 */
public interface Visitable {

    /**
     * Each implementation calls visit(this), so the overload is chosen by the implementing class's
     * own type.
     */
    void accept(NodeVisitor visitor);
}
