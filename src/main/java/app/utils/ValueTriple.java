package app.utils;

import java.util.Objects;

/**
 * Three values kept together, such as a name with the lowest and highest server versions that
 * support it.
 */
public class ValueTriple<A, B, C> {

    public final A first;
    public final B second;
    public final C third;

    public ValueTriple(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ValueTriple)) {
            return false;
        }
        ValueTriple<?, ?, ?> that = (ValueTriple<?, ?, ?>) o;
        return Objects.equals(first, that.first) && Objects.equals(second, that.second) && Objects.equals(third, that.third);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second, third);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ", " + third + ")";
    }
}
