package t3.utils.sqlmongo;

/**
 * The * of COUNT(*): every document counts.
 */
public class CountStar extends Expression {

    public CountStar() {
        super("*");
    }

    @Override
    public void accept(NodeVisitor visitor) {
        // Names no field, so there is nothing to visit.
    }

    @Override
    public String toString() {
        return "*";
    }
}
