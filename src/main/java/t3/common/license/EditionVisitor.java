package t3.common.license;

import t3.common.license.edition.FreeEdition;

/**
 * Visits the licences that an edition grants by itself.
 */
public interface EditionVisitor<T> {

    /**
     * FreeEdition is the only edition licence visited here.
     */
    T visit(FreeEdition edition);
}
