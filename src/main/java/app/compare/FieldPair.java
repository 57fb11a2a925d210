/*
 * Holds a source field and a target field as an immutable pair, with value-based equals and
 * hashCode so that pairs can serve as set members or map keys. Either side may be null.
 */
package app.compare;

import app.utils.document.DocumentField;

public class FieldPair {

    private final DocumentField source;
    private final DocumentField target;

    public static FieldPair of(DocumentField source, DocumentField target) {
        return new FieldPair(source, target);
    }

    private FieldPair(DocumentField source, DocumentField target) {
        this.source = source;
        this.target = target;
    }

    public DocumentField getSource() {
        return source;
    }

    public DocumentField getTarget() {
        return target;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FieldPair that = (FieldPair) o;

        // Sides are compared with their own equals, and two null sides count as equal.
        if (source != null ? !source.equals(that.source) : that.source != null) return false;
        if (target != null ? !target.equals(that.target) : that.target != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null side adds 0, and the 31 multiplier makes the pair (a,b) hash differently from
        // (b,a) in most cases.
        int result = source != null ? source.hashCode() : 0;
        result = 31 * result + (target != null ? target.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SourceTargetFieldPair{" +
                "sourceField=" + source +
                ", targetField=" + target +
                '}';
    }

}
