/*
 * Signals a storage step that reported failure, such as a rejected bus replace.
 */
package com.dorlania.mobile3.sync;

public final class SyncFailureException extends SyncException {
  public SyncFailureException() {}

  public SyncFailureException(String message) {
    super(message);
  }
}
