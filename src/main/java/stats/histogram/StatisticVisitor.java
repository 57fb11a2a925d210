package stats.histogram;

import t3.schema.model.stats.TopValues;

/**
 * Provides an interface to safely traverse a class hierarchy of {@code Statistic} classes.
 */
public interface StatisticVisitor {
    /**
     * Every specific visit falls through to here unless overridden, so unhandled types are
     * silently ignored.
     */
    default void visitOther(Statistic statistic) {
        // Does nothing. Not implemented by default
    }

    default void visitProfile(TopValues profile) {
        this.visitOther(profile);
    }

    default void visitValueHistogram(ValueHistogram valueHistogram) {
        this.visitOther(valueHistogram);
    }

    default void visitBinarySubtype(BinarySubtypeHistogram binarySubtype) {
        this.visitOther(binarySubtype);
    }

    default void visitBooleanCounter(BooleanCounter booleanCounter) {
        this.visitOther(booleanCounter);
    }

    default void visitDateDistribution(DateDistribution dateDistribution) {
        this.visitOther(dateDistribution);
    }

    /**
     * StringProfile falls back to the ValueHistogram visit, mirroring its superclass.
     */
    default void visitStringProfile(StringProfile stringProfile) {
        this.visitValueHistogram(stringProfile);
    }
}
