/*
 * An empty final class with no members.
 */
package com.dorlania.mobile3.bus.data;

public final class TimeFormats {}
