/*
 * Abstract form that gets and sets a Schedule model and sets a name.
 */
package app.tasks;

import app.task.Schedule;

abstract class TaskFormBase {
  
  abstract Schedule getModel();

  abstract void setModel(Schedule schedule);

  abstract void setName(String name);

}
