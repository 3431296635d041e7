/*
 * Lists every resource name the sync knows, in the order a full sync requests them.
 */
package com.dorlania.mobile3.sync;

public final class SyncResources {
  public static final String[] RESOURCE_NAMES = new String[]{"buses", "acal", "courses", "grades", "exams", "statistics"};
}
