/*
 * Callback that receives each progress milestone as it is reached.
 */
package t3.utils.progress;

public interface ProgressListener {
    void receive(ProgressMilestone milestone);
}
