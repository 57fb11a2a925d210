/*
 * Default actions on the container from getResult, and each action does nothing when that
 * container is null. applyFilter reruns the query and passes whether the container's filter text
 * is non-empty.
 */
package app.utils;

import org.apache.commons.lang3.StringUtils;

import app.tasks.TaskEditorContainer;

public interface ResultActions{
  
  TaskEditorContainer getResult();
  
  default void reload() {
    final TaskEditorContainer container = getResult();
    if (container == null) {
      return;
    }
    container.load();
  }
  
  default void setActive() {
    final TaskEditorContainer container = getResult();
    if (container == null) {
      return;
    }
    container.setEnabled(true);
  }
  
  default void applyFilter() {
    final TaskEditorContainer container = getResult();
    if (container == null) {
      return;
    }
    container.runQuery(true, StringUtils.isNotEmpty(container.getFilterText()), null);
  }
}
