/*
 * Hands the system one shared SyncAdapter. onCreate builds it once, under a lock, into a static
 * field, and onBind returns its binder; the platform calls onCreate before onBind.
 */
package com.dorlania.mobile3.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {

  private static final Object LOCK = new Object();

  private static SyncAdapter syncAdapter = null;

  @Override
  public void onCreate() {
    synchronized (LOCK) {
      if (syncAdapter == null) {
        syncAdapter = new SyncAdapter(getApplicationContext());
      }
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return syncAdapter.getSyncAdapterBinder();
  }
}
