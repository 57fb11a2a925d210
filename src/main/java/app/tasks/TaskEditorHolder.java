/*
 * Declares one callback, onChange, with no arguments and no result.
 */
package app.tasks;

public interface TaskEditorHolder {

  void onChange();
  
}
