/*
 * Signals sync data that cannot be parsed or names an unknown item, as thrown by applySyncItem.
 */
package com.dorlania.mobile3.sync;

public final class SyncDataException extends SyncException {
  public SyncDataException() {}

  public SyncDataException(String message) {
    super(message);
  }

  public SyncDataException(Throwable e) {
    super(e);
  }
}
