/*
 * Shared constants: at most 10 items and a depth of 3.
 */
package app.tasks;

public interface TaskLimits {

  int MAX_ITEMS = 10;
  int MAX_DEPTH = 3;

}
