/*
 * Connects the system sync framework with the app's sync protocol. onPerformSync is the system
 * entry point: it checks the shared syncing mark and the stored password, marks syncing, turns the
 * system path back on and calls AcademicSyncHelper. requestResources builds one request item per
 * resource name from its stored state and sends all of them together. applySyncItem writes one
 * item of the reply into local storage and records its version. SyncFlags collects, across several
 * applySyncItem calls, whether schedule or grade data changed.
 */
package com.dorlania.mobile3.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.acal.provider.AcalJsonParser;
import com.dorlania.mobile3.academic.course.data.CourseSync;
import com.dorlania.mobile3.academic.exam.provider.ExamSync;
import com.dorlania.mobile3.academic.grades.GradeSyncer;
import com.dorlania.mobile3.academic.statistics.data.StatisticsSync;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.bus.data.BusStopTimeSerializer;
import com.dorlania.mobile3.bus.model.ServiceDays;
import com.dorlania.mobile3.content.ProviderContract.Uris;
import com.dorlania.mobile3.academic.AcademicParsers.TermParsers.CourseParsers.CourseDaysParser;
import com.dorlania.mobile3.net.api.sync.ResourceStates;
import com.dorlania.mobile3.net.api.sync.SyncRequests;
import com.dorlania.mobile3.net.error.NetworkException;
import com.dorlania.mobile3.api.requests.AcademicSyncHelper;
import com.dorlania.mobile3.sync.SyncManager.SyncStatus;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SyncAdapter extends AbstractThreadedSyncAdapter {

  public SyncAdapter(Context context) {
    // Passing true lets the framework mark accounts syncable for this adapter without a separate
    // initialization run.
    super(context, true);
  }

  /**
   * Items keep the order of resources, each built from the state ResourceStates holds for this
   * user and resource. An unknown name throws IllegalArgumentException before anything is sent, so
   * {"grades", "news"} sends nothing. An empty array still sends a request with no items.
   */
  public static JSONArray requestResources(
      Account account, String sessionId,
      String[] resources, boolean expedited, Context context) throws NetworkException, JSONException {
    String user = account.name;
    JSONObject data;
    JSONArray items = new JSONArray();
    for (String resource : resources) {
      String password = ResourceStates.get(user, resource, context);
      switch (resource) {
        case "buses":
          data = SyncRequests.busesItem(password);
          break;
        case "acal":
          data = SyncRequests.acalItem(password);
          break;
        case "courses":
          data = SyncRequests.coursesItem(password);
          break;
        case "grades":
          data = SyncRequests.gradesItem(password);
          break;
        case "exams":
          data = SyncRequests.examsItem(password);
          break;
        case "statistics":
          data = SyncRequests.statisticsItem(password);
          break;
        default:
          throw new IllegalArgumentException("Unknown resource " + resource);
      }
      items.put(data);
    }
    String jsonStr = SyncRequests.buildRequest(sessionId, items.toString());
    return SyncRequests.send(jsonStr, account.name, expedited, context);
  }

  /**
   * An item with noChange set returns at once; otherwise its data string goes to the parser chosen
   * by uuid, and then its new version is stored. JSON errors and unknown uuids become
   * SyncDataException, and a failed bus replace becomes SyncFailureException.
   */
  @SneakyThrows
  public static void applySyncItem(String accountName, JSONObject item, SyncResult syncResult,
                                   Context context, SyncFlags syncFlags) throws SyncException {
    try {
      String uuid = item.getString("uuid");
      if (item.getBoolean("noChange")) {
        Logger.info("No change for item: " + uuid);
        return;
      }
      Logger.info("Syncing item: " + uuid);
      String data = item.getString("data");
      switch (uuid) {
        case "buses":
          try {
            // Each bus becomes one row. Its stops array is split into three parallel lists
            // (campus, time and location) whose entries share an index, so stop 0's values lead
            // each joined column.
            ArrayList<ContentValues> valuesList = new ArrayList<>();
            JSONArray buses = new JSONArray(data);
            int busesLength = buses.length();
            for (int i = 0; i < busesLength; i++) {
              JSONObject bus = buses.getJSONObject(i);
              String busName = bus.getString("name");
              ServiceDays serviceDays = CourseDaysParser.parseDays(bus.getString("serviceDays"));
              List<String> stopCampuses = new ArrayList<>();
              List stopTimes = new ArrayList<>();
              List<String> stopLocation = new ArrayList<>();
              JSONArray stops = bus.getJSONArray("stops");
              for (int l = 0, stopsLength = stops.length(); l < stopsLength; l++) {
                JSONObject stop = stops.getJSONObject(l);
                stopCampuses.add(stop.getString("campus"));
                stopTimes.add(CourseDaysParser.parseTime(stop.getString("time")));
                stopLocation.add(stop.getString("location"));
              }
              // isNull is true both for a missing key and for JSON null; in either case the note
              // column is left out of the row rather than set.
              boolean hasField = !bus.isNull("note");
              String note = null;
              if (hasField) {
                note = bus.getString("note");
              }
              ContentValues contentValues = new ContentValues();
              contentValues.put("name", busName);
              contentValues.put("serviceDays", serviceDays.toString());
              contentValues.put("stopCampuses", StringUtil.joinItems(stopCampuses));
              contentValues.put("stopTimes", StringUtil.joinItems(stopTimes, new BusStopTimeSerializer()));
              contentValues.put("stopLocation", StringUtil.joinItems(stopLocation));
              if (hasField) {
                contentValues.put("note", note);
              }
              valuesList.add(contentValues);
            }
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uris.busesUri(accountName);
            Bundle extras = new Bundle();
            extras.putParcelable("uri", uri);
            extras.putParcelableArrayList("valuesList", valuesList);
            // The provider's "replace" call receives the whole list at once, and its result bundle
            // must report success. A false value aborts this item before its version is recorded.
            Bundle bundle = resolver.call(uri, "replace", null, extras);
            if (!bundle.getBoolean("success")) {
              throw new SyncFailureException("sync() failed when syncing buses");
            }
            // syncResult may be null, and then no count is kept; otherwise one entry per bus is
            // added.
            if (syncResult != null) {
              syncResult.stats.numEntries += valuesList.size();
            }
          } catch (JSONException e) {
            throw new SyncDataException(e);
          }
          break;
        case "acal":
          AcalJsonParser.parseAndStore(data, context, syncResult);
          // The flags tell callers which derived data to refresh: acal, courses and exams mark the
          // schedule, and courses and grades mark the grades.
          syncFlags.scheduleChanged = true;
          break;
        case "courses":
          CourseSync.syncCourses(accountName, data, context, syncResult);
          syncFlags.scheduleChanged = true;
          syncFlags.gradesChanged = true;
          break;
        case "grades":
          GradeSyncer.syncGrades(accountName, data, context, syncResult);
          syncFlags.gradesChanged = true;
          break;
        case "exams":
          ExamSync.syncExams(accountName, data, context, syncResult);
          syncFlags.scheduleChanged = true;
          break;
        case "statistics":
          StatisticsSync.parseAndSync(accountName, data, context, syncResult);
          syncFlags.gradesChanged = false;
          break;
        default:
          String message = "Unknown uuid: " + uuid;
          throw new SyncDataException(message);
      }
      // Reached only when the branch above finished without throwing, so a failed item keeps its
      // previously stored version; a noChange item never gets here.
      String version = item.getString("version");
      ContentValues values = new ContentValues();
      values.put("name", uuid);
      values.put("version", version);
      context.getContentResolver().insert(Uris.versionsUri(accountName), values);
    } catch (JSONException e) {
      throw new SyncDataException(e);
    }
  }

  /**
   * Expects names joined by '|', so "grades|exams" gives two entries. A missing or empty string
   * returns the shared RESOURCE_NAMES array itself, which callers must not modify.
   */
  public static String[] getResourcesFromExtras(Bundle extras) {
    String resources = extras.getString("resources");
    if (TextUtils.isEmpty(resources)) {
      return SyncResources.RESOURCE_NAMES;
    }
    return StringUtil.split(resources, "\\|");
  }

  @Override
  public final void onPerformSync(Account account, Bundle extras, String authority,
                                  ContentProviderClient provider, SyncResult syncResult) {
    Context context = getContext();
    // The sync state is tracked manually by SyncManager
    if (SyncManager.isSyncing()) {
      Logger.error("Sync in process, aborting! ");
      return;
    }
    // Only emptiness is checked. An empty value reports PASSWORD_ERROR, which clears the stored
    // credentials, and the run ends without marking syncing.
    final String encryptedPassword = AccountHelper.getDecryptedPassword(account, context);
    if (TextUtils.isEmpty(encryptedPassword)) {
      SyncManager.broadcastSyncResult(SyncStatus.PASSWORD_ERROR,
          context.getString(R.string.sync_auth_failed_message), context);
      // Still turns the system path back on, as a run past this point does below.
      PreferenceHelper.setBooleanPref("pref_key_system_account_sync_able", true, context);
      return;
    }
    // Missing or empty "resources" extras mean every resource, so a periodic run with empty extras
    // covers all six.
    final String[] resources = getResourcesFromExtras(extras);
    Logger.info("Starting to sync for resources: " + Arrays.toString(resources));
    SyncManager.markSyncing();
    // Defaults to true when the extra is absent, as in periodic runs started with empty extras.
    final boolean expedited = extras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

    // requestSync switches this preference off when it hands a request to the system. Setting it
    // back here sends later requests through the system path again.
    PreferenceHelper.setBooleanPref("pref_key_system_account_sync_able", true, context);
    AcademicSyncHelper.performSync("", resources, expedited, syncResult, context);
  }

  /**
   * Mutable holder passed to applySyncItem so that several items report into one object; a new
   * instance starts with both flags false.
   */
  public static final class SyncFlags {
    public boolean scheduleChanged = false;
    public boolean gradesChanged = false;
  }
}
