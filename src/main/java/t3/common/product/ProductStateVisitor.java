package t3.common.product;

import t3.common.license.LegacyLicense;

/**
 * Visits the states a product licence can be in.
 */
public interface ProductStateVisitor<T> {

    /**
     * The legacy licence is the one state a visitor can be handed.
     */
    T visit(LegacyLicense license);
}
