/*
 * Names the colors an event can take and maps each to a packed ARGB int kept in a map keyed by
 * constant name.
 */
package com.dorlania.mobile3.calendar.model;

import java.util.HashMap;
import java.util.Map;

public enum EventColor {
   RED, ORANGE, YELLOW, MOBILE_YELLOW, GREEN, BLUE, MOBILE_BLUE, PURPLE, BLACK, WHITE, TRANSPARENT;

   private static final Map<String, Integer> colorValues = new HashMap<>();

   static {
      colorValues.put(EventColor.RED.name(), 0xfff44336);
      colorValues.put(EventColor.ORANGE.name(), 0xffff9800);
      colorValues.put(EventColor.YELLOW.name(), 0xffffeb3b);
      colorValues.put(EventColor.MOBILE_YELLOW.name(), 0xfff57f17);
      colorValues.put(EventColor.GREEN.name(), 0xff4caf50);
      colorValues.put(EventColor.BLUE.name(), 0xff1976d2);
      // MOBILE_BLUE uses the same value as BLUE.
      colorValues.put(EventColor.MOBILE_BLUE.name(), 0xff1976d2);
      colorValues.put(EventColor.PURPLE.name(), 0xff9c27b0);
      colorValues.put(EventColor.BLACK.name(), 0xff212121);
      colorValues.put(EventColor.WHITE.name(), 0xffffffff);
      // Zero alpha makes this fully transparent.
      colorValues.put(EventColor.TRANSPARENT.name(), 0x00000000);
   }

   public static EventColor fromName(String name) {
      // valueOf throws IllegalArgumentException for a name that is not a constant, and
      // NullPointerException for null.
      return valueOf(name);
   }

   public final int getColor() {
      // Every constant is put into the map above, so this lookup never unboxes null.
      return colorValues.get(name());
   }
}
