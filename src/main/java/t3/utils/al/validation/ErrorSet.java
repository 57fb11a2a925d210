/*
 * Read-only view of a set of validation issues, queried by issue class or by the object that
 * caused them.
 */
package t3.utils.al.validation;

import java.util.List;

public interface ErrorSet {
	List getErrors();

	List filterByType(Class errorClass);

	List findBySource(Object source);

	boolean isEmpty();

	boolean hasErrors();

	boolean isSourceAbsent(Object source);

	boolean isSourcePresent(Object source);
}
