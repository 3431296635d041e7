/*
 * Turns the academic calendar JSON received during a sync into an Acal and installs it. The
 * top-level object maps year keys to objects that must each hold a semesters object and holidays,
 * adjustments and special arrays. Every timestamp is parsed as a zoned ISO date-time and kept as
 * epoch seconds. The Acal is written through AcalStore.saveAcal and assigned to AcalStore.current
 * only after all years parse, so a failed parse leaves both the stored and the in-memory calendar
 * as they were.
 */
package com.dorlania.mobile3.academic.acal.provider;

import android.content.Context;
import android.content.SyncResult;

import com.dorlania.mobile3.academic.acal.info.Acal;
import com.dorlania.mobile3.academic.acal.info.Acal.YearAcal;
import com.dorlania.mobile3.academic.acal.info.Acal.YearAcal.Adjustment;
import com.dorlania.mobile3.academic.acal.info.Acal.YearAcal.Holiday;
import com.dorlania.mobile3.academic.acal.info.Acal.YearAcal.Semester;
import com.dorlania.mobile3.academic.acal.info.Acal.YearAcal.Special;
import com.dorlania.mobile3.academic.acal.info.Interval;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.academic.AcademicParsers.TermParsers.CourseParsers.PlainTermSplitter;
import com.dorlania.mobile3.sync.SyncDataException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeParseException;

public final class AcalJsonParser {

    /**
     * result may be null; on success its entry count rises by exactly one, however many years were
     * parsed. DateTimeParseException and JSONException are rethrown wrapped in SyncDataException.
     */
    public static void parseAndStore(String jsonData, Context ctx, SyncResult result)
            throws SyncDataException {
        try {
            // Keyed by Year, so if two year keys yield the same Year, only the one parsed last
            // remains.
            final Map<Year, YearAcal> yearAcals = new HashMap<>();

            // Process each year entry in JSON data
            final JSONObject jsonAcal = new JSONObject(jsonData);
            final Iterator<String> yearKeys = jsonAcal.keys();
            while (yearKeys.hasNext()) {
                final String yearKey = yearKeys.next();
                final Year year = PlainTermSplitter.yearOf(yearKey);
                final JSONObject jsonYear = jsonAcal.getJSONObject(yearKey);

                // Read the academic semesters
                final Map<Term, Semester> semesters = new HashMap<>();
                // getJSONObject and getJSONArray throw JSONException when a section is missing or
                // has the wrong type, so each year needs all four sections, even empty ones.
                final JSONObject jsonSemesters = jsonYear.getJSONObject("semesters");
                final Iterator<String> semesterKeys = jsonSemesters.keys();
                while (semesterKeys.hasNext()) {
                    final String termKey = semesterKeys.next();
                    final Term term = PlainTermSplitter.termOf(termKey);
                    final JSONObject jsonTerm = jsonSemesters.getJSONObject(termKey);
                    // Converting to epoch seconds keeps the instant but drops the offset, so the
                    // same moment written with different offsets produces equal values.
                    final long start = ZonedDateTime.parse(jsonTerm.getString("start")).toEpochSecond();
                    final long end = ZonedDateTime.parse(jsonTerm.getString("end")).toEpochSecond();
                    final Interval<Long> timeframe = new Interval<>(start, end);
                    // optBoolean yields false when the key is absent, which makes getWeekStartDate
                    // count the first Monday's week as week 1.
                    final boolean startsWithWeekZero = jsonTerm.optBoolean("startsWithWeekZero");
                    // If two term keys map to the same Term, the later one in key iteration order
                    // replaces the earlier.
                    semesters.put(term, new Semester(timeframe, startsWithWeekZero));
                }

                // Read the holidays
                final List<Holiday> holidays = new ArrayList<>();
                final JSONArray jsonHolidays = jsonYear.getJSONArray("holidays");
                final int numHolidays = jsonHolidays.length();
                // Holidays keep their array order.
                for (int i = 0; i < numHolidays; ++i) {
                    final JSONObject jsonHoliday = jsonHolidays.getJSONObject(i);
                    final String name = jsonHoliday.getString("name");
                    final long start = ZonedDateTime.parse(jsonHoliday.getString("start")).toEpochSecond();
                    final long end = ZonedDateTime.parse(jsonHoliday.getString("end")).toEpochSecond();
                    final Interval<Long> timeframe = new Interval<>(start, end);
                    holidays.add(new Holiday(name, timeframe));
                }

                // Read the adjustments
                final List<Adjustment> adjustments = new ArrayList<>();
                final JSONArray jsonAdjustments = jsonYear.getJSONArray("adjustments");
                final int numAdjustments = jsonAdjustments.length();
                for (int i = 0; i < numAdjustments; ++i) {
                    final JSONObject jsonAdjustment = jsonAdjustments.getJSONObject(i);
                    // The adjustment's term stays a raw string, unlike semester keys, which go
                    // through termOf.
                    final String adjustmentTerm = jsonAdjustment.getString("term");
                    final String adjustmentName = jsonAdjustment.getString("name");
                    final long fromStart = ZonedDateTime.parse(jsonAdjustment.getString("fromStart")).toEpochSecond();
                    final long fromEnd = ZonedDateTime.parse(jsonAdjustment.getString("fromEnd")).toEpochSecond();
                    final long toStart = ZonedDateTime.parse(jsonAdjustment.getString("toStart")).toEpochSecond();
                    final long toEnd = ZonedDateTime.parse(jsonAdjustment.getString("toEnd")).toEpochSecond();
                    final Interval<Long> fromTimeframe = new Interval<>(fromStart, fromEnd);
                    final Interval<Long> toTimeframe = new Interval<>(toStart, toEnd);
                    adjustments.add(new Adjustment(adjustmentTerm, adjustmentName, fromTimeframe, toTimeframe));
                }

                // Read the special entries
                final List<Special> special = new ArrayList<>();
                final JSONArray jsonSpecial = jsonYear.getJSONArray("special");
                final int numSpecial = jsonSpecial.length();
                for (int i = 0; i < numSpecial; ++i) {
                    final JSONObject jsonSpec = jsonSpecial.getJSONObject(i);
                    final String specairCode = jsonSpec.getString("code");
                    // The weekday value comes from the "weekly" key.
                    final String weekday     = jsonSpec.getString("weekly");
                    final long   date        = ZonedDateTime.parse(jsonSpec.getString("date")).toEpochSecond();
                    special.add(new Special(specairCode, weekday, date));
                }

                // Put everything together in YearAcal instance and register it
                yearAcals.put(year, new YearAcal(semesters, holidays, adjustments, special));
            }

            // Persist the parsed data
            final Acal acalData = new Acal(yearAcals);
            // The save is requested before current is replaced. saveAcal uses apply, so the disk
            // write may still be pending when current changes.
            AcalStore.saveAcal(acalData, ctx);

            // Update the current instance if everything went fine
            AcalStore.current = acalData;

            if (result != null) {
                result.stats.numEntries++;
            }
        } catch (DateTimeParseException | JSONException ex) {
            throw new SyncDataException(ex);
        }
    }

}
