/*
 * Loads bus schedules for the active account on a background thread through the content resolver
 * and turns the rows into a map from directed campus pairs to sorted connection lists. The query
 * cursor stays open inside the Result and is registered with a ForceLoadContentObserver, so a data
 * change triggers a new load. onStartLoading redelivers the cached result and forces a load when
 * content changed or nothing is cached. replaceResult swaps in new results and closes superseded
 * cursors, while onReset and onCanceled close cursors that no client will receive.
 */
package com.dorlania.mobile3.bus.data;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.bus.model.Campus;
import com.dorlania.mobile3.bus.model.CampusPair;
import com.dorlania.mobile3.bus.model.Connection;
import com.dorlania.mobile3.bus.model.Schedule;
import com.dorlania.mobile3.bus.model.ServiceDays;
import com.dorlania.mobile3.bus.model.Stop;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.threeten.bp.LocalTime;

public final class BusScheduleLoader extends AsyncTaskLoader {
    /**
     * Last delivered result, cached for redelivery; the loader owns its cursor and is the one that
     * closes it.
     */
    private Result result;

    /**
     * Registered on each queried cursor; a change to the underlying data forces a reload if the
     * loader is started, or is remembered for the next onStartLoading.
     */
    private final Loader<Result>.ForceLoadContentObserver observer = new Loader.ForceLoadContentObserver();

    public BusScheduleLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(Object data) {
        // Every background result passes through replaceResult, so caching and closing the
        // previous cursor happen for each delivery.
        replaceResult((Result) data);
    }

    @Override
    public Object loadInBackground() {
        return queryResult();
    }

    @Override
    public void onStartLoading() {
        if (result != null) {
            replaceResult(result);
        }

        // takeContentChanged also clears the flag the observer set while the loader was stopped.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    public void onStopLoading() { cancelLoad(); }

    @Override
    public void onReset() {
        super.onReset();

        cancelLoad();

        // After a reset nothing will read the cached cursor again, so it is closed here.
        if (result != null && result.cursor != null && !result.cursor.isClosed()) {
            result.cursor.close();
        }

        result = null;
    }

    @Override
    public void onCanceled(Object data) {
        // A cancelled load's result never reaches replaceResult, so its cursor would stay open
        // unless closed here.
        Result result = (Result) data;
        if (result != null && result.cursor != null && !result.cursor.isClosed()) {
            result.cursor.close();
        }
    }

    /**
     * When the loader is reset, the new result's cursor is closed and nothing is stored. Otherwise the new
     * result is delivered first. The old cursor is then closed, but only if it is a different
     * object, so the receiver never holds a closed cursor.
     */
    private void replaceResult(Result result) {
        if (isReset()) {
            if (result != null && result.cursor != null) {
                result.cursor.close();
            }
            return;
        }

        Result oldResult = this.result;
        this.result = result;

        // A stopped loader still caches the result; onStartLoading delivers it later.
        if (isStarted()) {
            super.deliverResult(result);
        }

        if (oldResult != null) {
            if (oldResult.cursor != null
                    && (result == null || oldResult.cursor != result.cursor)
                    && !oldResult.cursor.isClosed()) {
                oldResult.cursor.close();
            }
        }
    }

    private Result queryResult() {
        // Queries every bus row with default projection and order for the active account's name.
        Cursor cursor = getContext().getContentResolver()
                .query(ProviderContract.Uris.busesUri(AccountHelper.getActiveAccount(getContext()).name),
                        null, null, null, null);
        if (cursor != null) {
            try {
                // Fills the cursor window before the cursor is handed out
                cursor.getCount();
                // If counting or registering throws, the cursor is closed before rethrowing so it
                // is not left open.
                cursor.registerContentObserver(observer);
            } catch (RuntimeException ex) {
                cursor.close();
                throw ex;
            }
        }

        // buildSchedules moves the cursor to its end, but the cursor is still kept so the observer
        // stays attached and it can be closed later.
        return new Result(cursor, buildSchedules(cursor));
    }

    // Consumes cursor
    private static Map<CampusPair, List<Connection>> buildSchedules(Cursor cursor) {
        // No cursor or no rows yields a null map rather than an empty one, and readers of
        // Result.schedules must handle that.
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }

        Map<CampusPair, List<Connection>> connections = new HashMap<>();

        int nameColumn = cursor.getColumnIndex("name");
        int serviceDaysColumn = cursor.getColumnIndex("serviceDays");
        int stopCampusesColumn = cursor.getColumnIndex("stopCampuses");
        int stopTimesColumn = cursor.getColumnIndex("stopTimes");
        int stopLocationColumn = cursor.getColumnIndex("stopLocation");
        int noteColumn = cursor.getColumnIndex("note");

        while (cursor.moveToNext()) {
            String name = cursor.getString(nameColumn);
            ServiceDays serviceDays = ServiceDays.parse(cursor.getString(serviceDaysColumn));
            // The three pipe-separated fields are parallel lists, and index i in each describes
            // the same stop. The campus list sets the stop count, so a shorter time or location
            // list throws ArrayIndexOutOfBoundsException.
            String[] stopCampuses = StringUtil.split(cursor.getString(stopCampusesColumn), "\\|");
            String[] stopTimes = StringUtil.split(cursor.getString(stopTimesColumn), "\\|");
            String[] stopLocations = StringUtil.split(cursor.getString(stopLocationColumn), "\\|");
            String note = cursor.getString(noteColumn);
            // An empty note becomes null so that Schedule.hasNote reports false.
            if (TextUtils.isEmpty(note)) {
                note = null;
            }

            int numStops = stopCampuses.length;
            List<Stop> stops = new ArrayList<>();

            for (int i = 0; i < numStops; i++) {
                // A display name not in the enum yields a null campus.
                Campus campus = Campus.fromDisplayName(stopCampuses[i]);
                // "*" marks a stop with no time, and any other value is seconds since midnight,
                // e.g. "27000" gives 07:30; this is the form BusStopTimeSerializer writes.
                LocalTime time = stopTimes[i].equals("*") ? null :
                        LocalTime.ofSecondOfDay(Long.parseLong(stopTimes[i]));
                String stopLocation = stopLocations[i];
                stops.add(new Stop(campus, time, stopLocation));
            }

            Schedule schedule = new Schedule(name, serviceDays, stops, note);

            // Every pair i < j of stops becomes a directed connection, so stops A, B, C give A→B,
            // A→C and B→C, all indexing the same Schedule.
            for (int i = 0, j; i < numStops - 1; i++) {
                for (j = i + 1; j < numStops; j++) {
                    CampusPair pair = new CampusPair(stops.get(i).campus, stops.get(j).campus);
                    List<Connection> list = connections.get(pair);
                    if (list == null) {
                        list = new ArrayList<>();
                        connections.put(pair, list);
                    }

                    list.add(new Connection(schedule, i, j));
                }
            }

            // After the last row is processed, every list is sorted by Connection.compareTo.
            for (List<Connection> connectionList : connections.values()) {
                Collections.sort(connectionList);
            }
        }

        return connections;
    }

    /**
     * The cursor is package-private so only this package can close it, and schedules may be null
     * as described above.
     */
    public static final class Result {
        Cursor cursor;
        public Map<CampusPair, List<Connection>> schedules;

        public Result(Cursor cursor, Map<CampusPair, List<Connection>> schedules) {
            this.cursor = cursor;
            this.schedules = schedules;
        }
    }
}
