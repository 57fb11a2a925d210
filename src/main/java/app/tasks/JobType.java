/*
 * Two kinds of job: execution and scheduling.
 */
package app.tasks;

public enum JobType {

  JOB_EXECUTION,
  JOB_SCHEDULING
  
}
