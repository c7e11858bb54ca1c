/*
 * Names three task states, pending, running and finished, as plain enum constants.
 */
package com.torbedor.iReader.networkDiagnose.task;

public enum AsyncTaskStatus {
   PENDING,
   RUNNING,
   FINISHED
}
