/*
 * Marks join issues and exposes the name of the dataset the failed join targets.
 */
package t3.utils.al.validation.issues;

public interface JoinFailure {
	String getJoinTarget();
}
