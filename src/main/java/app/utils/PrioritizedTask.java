/*
 * Pairs a Runnable with an int priority and orders instances by that priority alone.
 */
package app.utils;

class PrioritizedTask implements Comparable {
  
  final Runnable task;
  
  final int priority;
  
  public PrioritizedTask(Runnable task, int priority) {
    this.task = task;
    this.priority = priority;
  }
  
  @Override
  public int compareTo(Object o) {
    return compareByPriority((PrioritizedTask) o);
  }
  
  // Higher priority sorts first
  public int compareByPriority(PrioritizedTask other) {
    // For priorities 5 and 2, Integer.compare(2, 5) returns -1, so 5 sorts first. Equal priorities
    // compare as 0.
    return Integer.compare(other.priority, this.priority);
  }
}
