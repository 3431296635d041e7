package com.dorlania.mobile3.calendar.model;

import com.dorlania.mobile3.util.StringUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility functions for building and parsing sets of timestamps.
 */
public final class TimestampSets {
   /**
    * Joins the timestamps with ";" in the set's iteration order, which a HashSet does not fix. An
    * empty set gives an empty string.
    */
   public static String formatSet(Set<Long> timestamps) {
      StringBuilder sb = new StringBuilder();
      boolean first = true;
      for (Long timestamp : timestamps) {
         if (first) {
            first = false;
         } else {
            sb.append(";");
         }
         sb.append(timestamp.toString());
      }
      return sb.toString();
   }

   public static Set<Long> parseSet(String timestampsStr) {
      Set<Long> timestamps = new HashSet<>();
      for (String part : StringUtil.split(timestampsStr, ";")) {
         // Long.decode throws NumberFormatException for a part that is not a number.
         timestamps.add(Long.decode(part));
      }
      return timestamps;
   }
}
