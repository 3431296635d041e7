package com.dorlania.mobile3.content;

import static com.dorlania.mobile3.AppFixture.app;
import static com.dorlania.mobile3.academic.SyncData.*;
import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dorlania.mobile3.academic.acal.provider.AcalStore;
import com.dorlania.mobile3.content.ProviderContract.Uris;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/** The provider's "sync" call replays the user's own changes (the *_user tables) over the server's data. */
@RunWith(RobolectricTestRunner.class)
public class MobileProviderTest {
    private static final String USER = "3190100004";

    @After
    public void tearDown() {
        AcalStore.current = null;
    }

    /** The row's _id, _sync_id and _sync_type, as the detail screens read them before a change. */
    private static String[] syncColumns(Uri uri, String name) {
        try (Cursor cursor = app().getContentResolver().query(uri, null, "name=?", new String[]{name}, null)) {
            cursor.moveToFirst();
            return new String[]{cursor.getString(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("_sync_id")), cursor.getString(cursor.getColumnIndex("_sync_type"))};
        }
    }

    /** Renames the row as the edit-event screen saves it, a course event moving to calendar 4. */
    private static void edit(Uri uri, String name, String newName) {
        String[] row = syncColumns(uri, name);
        ContentValues values = new ContentValues();
        values.put("_sync_id", row[1]);
        values.put("_sync_type", Integer.parseInt(row[2]));
        values.put("name", newName);
        values.put("calendar_id", name.equals("Dentist") ? 3L : 4L);
        app().getContentResolver().update(ContentUris.withAppendedId(uri, Long.parseLong(row[0])), values, null, null);
    }

    @Test
    public void aSyncKeepsTheUsersDeletionsAdditionsAndEdits() throws Exception {
        activeAccount(USER);
        apply("acal", acal(2));
        JSONArray courses = new JSONArray().put(course("21120010", "Calculus I", "5.0", null, "秋", "周一第1,2节"))
                .put(course("10120020", "College English III", "2.0", null, "秋", "周三第3,4节"));
        apply("courses", new JSONObject().put(yearKey(2) + "AW", courses));
        syncEvents();
        ContentResolver resolver = app().getContentResolver();

        // Deleted on the course detail screen
        String[] english = syncColumns(Uris.coursesUri(USER), "College English III");
        resolver.delete(ContentUris.withAppendedId(Uris.coursesUri(USER), Long.parseLong(english[0])), null,
                new String[]{english[1], english[2]});
        // Added on the add-event screen
        ContentValues dentist = new ContentValues();
        dentist.put("calendar_id", 3L);
        dentist.put("name", "Dentist");
        dentist.put("start", 1796796000L);
        dentist.put("end", 1796799600L);
        dentist.put("timezone", "Asia/Shanghai");
        resolver.insert(Uris.eventsUri(USER), dentist);
        edit(Uris.eventsUri(USER), "Dentist", "Dentist at 10:00");
        // Edited on the edit-event screen
        edit(Uris.eventsUri(USER), "Calculus I", "Calculus I (Room 2)");

        // The server sends everything again, with a new course
        courses.put(course("06120050", "Discrete Mathematics", "3.0", null, "秋", "周五第1,2节"));
        apply("courses", new JSONObject().put(yearKey(2) + "AW", courses));
        syncEvents();

        assertEquals(Arrays.asList("Calculus I", "Discrete Mathematics"), column(Uris.coursesUri(USER), "name"));
        assertEquals("[Calculus I (Room 2), Dentist at 10:00, Discrete Mathematics]",
                new TreeSet<>(column(Uris.eventsUri(USER), "name")).toString());
        assertEquals("calendar_id=4", row(Uris.eventsUri(USER), "name", "Calculus I (Room 2)", "calendar_id"));
        String dentistId = row(Uris.eventsUri(USER), "name", "Dentist at 10:00", "_id").substring(4);
        List<String> instances = column(Uris.instancesUri(USER), "event_id");
        assertEquals(1, Collections.frequency(instances, dentistId));
        assertEquals(7 + 8 + 1, instances.size()); // the courses' weeks (less the holiday) and the dentist
    }
}
