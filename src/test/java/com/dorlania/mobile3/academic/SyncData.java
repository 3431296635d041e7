package com.dorlania.mobile3.academic;

import static com.dorlania.mobile3.AppFixture.app;

import android.accounts.Account;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.calendar.schema.CalendarSyncHelper;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.sync.SyncAdapter;
import com.dorlania.mobile3.sync.SyncException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

import java.util.ArrayList;
import java.util.List;

/**
 * Test data of the sync items (jobs.md job 2 shapes) and the steps the sync takes with them: an
 * account made active, each item handed to SyncAdapter.applySyncItem as the sync does, rows read
 * back through the provider.
 */
public final class SyncData {
    public static final ZoneId CAMPUS = ZoneId.of("GMT+8");

    /** Adds the account (password stored encrypted) and makes it the active one. */
    public static Account activeAccount(String name) {
        Account account = new Account(name, "com.dorlania.mobile3");
        AccountHelper.addEncryptedAccount(account, "Passw0rd", null, app());
        AccountHelper.setActiveAccount(account, app());
        return account;
    }

    /** Applies one changed sync item of the active account and returns the flags it set. */
    public static SyncAdapter.SyncFlags apply(String uuid, Object data) throws SyncException, JSONException {
        SyncAdapter.SyncFlags flags = new SyncAdapter.SyncFlags();
        SyncAdapter.applySyncItem(AccountHelper.getActiveAccount(app()).name, new JSONObject().put("uuid", uuid)
                .put("noChange", false).put("version", uuid + "-v1").put("data", data.toString()), null, app(), flags);
        return flags;
    }

    /** The Monday of today's week (device zone) moved by whole weeks. */
    public static LocalDate monday(int weeks) {
        return LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(weeks);
    }

    /** "2026-2027" for the academic year that Autumn of acal(weeksAgo) belongs to. */
    public static String yearKey(int weeksAgo) {
        int year = monday(-weeksAgo).getYear();
        return year + "-" + (year + 1);
    }

    /**
     * The academic calendar: Autumn starts on the Monday weeksAgo weeks before this week's and lasts
     * 8 weeks, a week's break, then Winter for 8 weeks; Autumn-Winter spans both. A one-day holiday
     * falls on Autumn's 5th Monday.
     */
    public static JSONObject acal(int weeksAgo) throws JSONException {
        LocalDate autumn = monday(-weeksAgo);
        LocalDate winter = autumn.plusWeeks(9);
        JSONObject semesters = new JSONObject().put("AW", span(autumn, winter.plusWeeks(8)))
                .put("Au", span(autumn, autumn.plusWeeks(8))).put("Wi", span(winter, winter.plusWeeks(8)));
        JSONArray holidays = new JSONArray().put(span(autumn.plusWeeks(4), autumn.plusWeeks(4).plusDays(1))
                .put("name", "Sports Meet"));
        return new JSONObject().put(yearKey(weeksAgo), new JSONObject().put("semesters", semesters)
                .put("holidays", holidays).put("adjustments", new JSONArray()).put("special", new JSONArray()));
    }

    private static JSONObject span(LocalDate start, LocalDate end) throws JSONException {
        return new JSONObject().put("start", start.atStartOfDay(CAMPUS).toOffsetDateTime().toString())
                .put("end", end.atStartOfDay(CAMPUS).toOffsetDateTime().toString());
    }

    /** One course of the "courses" item. */
    public static JSONObject course(String code, String name, String credit, String category, String term,
                                    String... times) throws JSONException {
        JSONArray time = new JSONArray();
        JSONArray place = new JSONArray();
        for (String t : times) {
            time.put(t);
            place.put("East 1-101");
        }
        return new JSONObject().put("code", code).put("name", name).put("teacher", "Li Wei")
                .put("basicInfo", new JSONObject().put("Credit", credit).put("Category", category == null ? JSONObject.NULL : category))
                .put("semester", term).put("time", time).put("place", place).put("determined", true);
    }

    /** Rebuilds the calendar's course and exam events and their instances as the sync does. */
    public static void syncEvents() throws Exception {
        ArrayList<ContentValues> events = new ArrayList<>();
        CalendarSyncHelper.addCourses(events, app());
        CalendarSyncHelper.addExams(events, app());
        Bundle args = new Bundle();
        args.putParcelable("uri", ProviderContract.Uris.eventsUri(app()));
        args.putParcelableArrayList("valuesList", events);
        if (!app().getContentResolver().call(ProviderContract.Uris.eventsUri(app()), "sync", null, args)
                .getBoolean("success")) {
            throw new AssertionError("events sync failed");
        }
    }

    /** The values of one column, in the provider's order. */
    public static List<String> column(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = app().getContentResolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    /** The first row whose column holds the value, as "c1=v1 c2=v2" of the given columns. */
    public static String row(Uri uri, String column, String value, String... columns) {
        try (Cursor cursor = app().getContentResolver().query(uri, null, column + "=?", new String[]{value}, null)) {
            String text = "";
            for (int i = 0; cursor.moveToFirst() && i < columns.length; i++) {
                text += " " + columns[i] + "=" + cursor.getString(cursor.getColumnIndexOrThrow(columns[i]));
            }
            return text.trim();
        }
    }
}
