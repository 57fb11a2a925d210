package app.utils;

/**
 * Wraps a task with an integer priority so that natural ordering puts higher priorities first.
 */
class FieldSpecList implements Comparable {
  
  final Runnable task;
  
  final int priority;
  
  public FieldSpecList(Runnable task, int priority) {
    this.task = task;
    this.priority = priority;
  }
  
  @Override
  public int compareTo(Object o) {
    // Throws ClassCastException when compared with any other type.
    return compareByPriority((FieldSpecList) o);
  }
  
  // Higher priority sorts first
  public int compareByPriority(FieldSpecList other) {
    return Integer.compare(other.priority, this.priority);
  }
}
