/*
 * Deferred source of a page request; building it can fail with InvalidJsonException.
 */
package t3.utils.shell.parse;

import t3.utils.jsoneditor.InvalidJsonException;
import t3.utils.mongoquery.PageRequest;

@FunctionalInterface
public interface ResultSupplier {

    PageRequest create() throws InvalidJsonException;
}
