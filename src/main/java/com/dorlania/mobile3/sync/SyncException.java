/*
 * Checked base type for sync errors, so callers can catch both specific kinds together.
 */
package com.dorlania.mobile3.sync;

public class SyncException extends Exception {
  public SyncException() {}

  public SyncException(String message) {
    super(message);
  }

  public SyncException(Throwable e) {
    super(e);
  }
}
