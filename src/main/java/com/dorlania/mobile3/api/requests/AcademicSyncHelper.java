/*
 * Runs authenticated academic-API work for the active account: a paged course search that returns
 * a CourseLoader result, and a full sync that applies each fetched resource and then rebuilds
 * calendar events or grade statistics when items flagged those changes. Both get an auth token,
 * retry exactly once with a new token after a SessionExpiredException, and sort each failure into
 * a SyncManager status. On auth failures both try a fresh login and prefer its error message, if
 * any, when reporting.
 */
package com.dorlania.mobile3.api.requests;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorlania.mobile3.academic.statistics.data.StatisticsSync;
import com.dorlania.mobile3.academic.webcourse.loader.CourseLoader;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.calendar.schema.CalendarSyncHelper;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.academic.AcademicAuthException;
import com.dorlania.mobile3.academic.ApiResponseException;
import com.dorlania.mobile3.academic.SessionExpiredException;
import com.dorlania.mobile3.net.error.NetworkException;
import com.dorlania.mobile3.net.error.ParseException;
import com.dorlania.mobile3.sync.SyncAdapter;
import com.dorlania.mobile3.sync.SyncDataException;
import com.dorlania.mobile3.sync.SyncException;
import com.dorlania.mobile3.sync.SyncFailureException;
import com.dorlania.mobile3.sync.SyncManager;
import com.dorlania.mobile3.umeng.analytics.ErrorReporter;
import com.dorlania.mobile3.util.AccountPreferences;
import com.dorlania.mobile3.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AcademicSyncHelper {
    /**
     * Never throws: each failure becomes an error result, and the account and password checks run
     * before any token or network request.
     */
    public static CourseLoader.LoadResult queryWebcourse(String conditions, int currentPage, int perPage, Context context) {
        Account account = AccountHelper.getActiveAccount(context);
        if (account == null) return CourseLoader.errorResult(SyncManager.SyncStatus.AUTH_ERROR, null);

        String password = AccountHelper.getDecryptedPassword(account, context);
        // Because this check comes before the token request, a missing stored password yields
        // PASSWORD_ERROR without contacting the server.
        if (TextUtils.isEmpty(password))
            return CourseLoader.errorResult(SyncManager.SyncStatus.PASSWORD_ERROR, null);

        try {
            String authToken = AccountHelper.getAuthToken(account, context);
            JSONObject request = ApiRequests.buildSearchRequest(authToken, conditions, currentPage, perPage);
            // The request carries the auth token, so only the search parameters are logged
            Logger.info("request: conditions = " + conditions + ", currentPage = " + currentPage
                    + ", perPage = " + perPage);
            JSONObject result;
            // A single retry: the expired token is invalidated before a new one is requested, and
            // a second SessionExpiredException from the retry falls through to the auth handler
            // below.
            try {
                result = ApiRequests.searchCourses(request, context);
            } catch (SessionExpiredException e) {
                e.printStackTrace();
                Logger.info("Api session expired, will request a new authToken and try again.");
                AccountHelper.invalidateAuthToken(authToken, context);
                authToken = AccountHelper.getAuthToken(account, context);
                request = ApiRequests.buildSearchRequest(authToken, conditions, currentPage, perPage);
                result = ApiRequests.searchCourses(request, context);
            }

            return CourseLoader.parseResult(result);
        } catch (OperationCanceledException | AuthenticatorException | SessionExpiredException e) {
            Logger.error(e.toString());
            String error = null;
            String currentPassword = AccountHelper.getDecryptedPassword(account, context);
            if (currentPassword != null) {
                try {
                    boolean useZjuPassport = AccountPreferences.forAccount(account, context)
                            .getBoolean("metadata_key_use_zju_passport", true);
                    ApiRequests.login(account.name, currentPassword, useZjuPassport, true, context);
                } catch (AcademicAuthException | ParseException e2) {
                    error = e2.getMessage();
                } catch (NetworkException e2) {
                    error = e2.getMessage();
                }
            }
            return CourseLoader.errorResult(SyncManager.SyncStatus.AUTH_ERROR,
                    error != null ? error : e.getMessage());
        } catch (ParseException | ApiResponseException e) {
            Logger.error(e.toString());
            if (e instanceof ApiResponseException) {
                String message = ((ApiResponseException) e).message;
                // Known codes map to fixed statuses. Any other code is joined in front of the
                // message by string concatenation, so code 12345 with message "x" gives "12345x",
                // and "12345null" when the message is null.
                switch (((ApiResponseException) e).code) {
                    case 10002:
                        return CourseLoader.errorResult(SyncManager.SyncStatus.AUTH_ERROR, message);
                    case 10003:
                        return CourseLoader.errorResult(SyncManager.SyncStatus.PASSWORD_ERROR, message);
                    case 10004:
                        return CourseLoader.errorResult(SyncManager.SyncStatus.JWBINFOSYS_ERROR, null);
                    case 10010:
                        return CourseLoader.errorResult(SyncManager.SyncStatus.VERSION_ERROR, null);
                    default:
                        return CourseLoader.errorResult(SyncManager.SyncStatus.REQUEST_ERROR,
                                ((ApiResponseException) e).code + message);
                }
            } else {
                return CourseLoader.errorResult(SyncManager.SyncStatus.REQUEST_ERROR, null);
            }
        } catch (NetworkException | IOException e) {
            Logger.error(e.toString());
            return CourseLoader.errorResult(SyncManager.SyncStatus.NETWORK_ERROR, null);
        } catch (JSONException | NumberFormatException | SyncDataException e) {
            Logger.error(e.toString());
            ErrorReporter.report(e, context);
            return CourseLoader.errorResult(SyncManager.SyncStatus.DATA_ERROR, null);
        } catch (Exception e) {
            Logger.error(e.toString());
            ErrorReporter.report(e, context);
            return CourseLoader.errorResult(SyncManager.SyncStatus.UNKNOWN_ERROR, null);
        }
    }

    /**
     * Reports its outcome only through SyncManager and the optional syncResult, and each use of
     * syncResult is null-checked. With no active account it returns without reporting anything.
     */
    public static void performSync(String logPrefix, String[] selector, boolean refresh,
                                   SyncResult syncResult, Context context) {
        Account account = AccountHelper.getActiveAccount(context);
        if (account == null) return;

        // Holds the latest step failure so that later items and the calendar and statistics steps
        // still run. An earlier failure is only printed when it is replaced, and the last one is
        // rethrown once every step has run.
        SyncException failure = null;
        String loginError = null;
        try {
            String authToken = AccountHelper.getAuthToken(account, context);
            JSONArray resources;
            // Same one-time token refresh as in queryWebcourse.
            try {
                resources = SyncAdapter.requestResources(account, authToken, selector, refresh, context);
            } catch (SessionExpiredException e) {
                e.printStackTrace();
                Logger.info("Api session expired, will request a new authToken and try again.");
                AccountHelper.invalidateAuthToken(authToken, context);
                authToken = AccountHelper.getAuthToken(account, context);
                resources = SyncAdapter.requestResources(account, authToken, selector, refresh, context);
            }

            int resourceCount = resources.length();
            // Shared by every applySyncItem call and read afterwards to decide whether the
            // calendar and statistics steps run.
            SyncAdapter.SyncFlags flags = new SyncAdapter.SyncFlags();
            for (int i = 0; i < resourceCount; i++) {
                try {
                    SyncAdapter.applySyncItem(account.name, resources.getJSONObject(i), syncResult, context, flags);
                } catch (SyncException e) {
                    if (failure != null) failure.printStackTrace();

                    failure = e;
                }
            }

            try {
                // Rebuilds this account's events from stored courses and exams in one provider
                // "sync" call that carries the events URI and the full list. Only an explicit
                // success of false counts as a failure; a null result is accepted.
                if (flags.scheduleChanged) {
                    Logger.info(logPrefix + "Syncing calendar");
                    String accountName = account.name;
                    ArrayList<ContentValues> events = new ArrayList<>();
                    CalendarSyncHelper.addCourses(events, context);
                    CalendarSyncHelper.addExams(events, context);
                    ContentResolver resolver = context.getContentResolver();
                    Uri uri = ProviderContract.Uris.eventsUri(accountName);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("uri", uri);
                    bundle.putParcelableArrayList("valuesList", events);
                    Bundle result = resolver.call(uri, "sync", null, bundle);
                    if (result != null && !result.getBoolean("success")) {
                        throw new SyncFailureException("sync() failed when syncing events: eventsUri = " +
                                uri.toString() + ", eventValuesList = " + events.toString());
                    }
                }
            } catch (SyncFailureException e) {
                if (failure != null) failure.printStackTrace();

                failure = e;
            }

            try {
                // Statistics are recomputed only when some item set gradesChanged, and syncResult
                // is passed through as given.
                if (flags.gradesChanged) {
                    Logger.info(logPrefix + "Syncing statistics locally");
                    StatisticsSync.syncOverview(account.name, context, syncResult);
                }
            } catch (SyncFailureException e) {
                if (failure != null) failure.printStackTrace();

                failure = e;
            }

            // Rethrowing sends the deferred failure to the matching catch below by its runtime
            // type and skips marking the sync successful.
            if (failure != null) throw failure;

            Logger.info(logPrefix + "Sync completed successfully.");
            SyncManager.markSyncSuccessful(context);
            // On success the SyncResult is cleared, which drops any counts recorded during the
            // item steps before SUCCESS is sent.
            if (syncResult != null) syncResult.clear();
            SyncManager.notifySyncResult(SyncManager.SyncStatus.SUCCESS, context);
        } catch (OperationCanceledException | AuthenticatorException | SessionExpiredException e) {
            e.printStackTrace();
            String password = AccountHelper.getDecryptedPassword(account, context);
            if (password != null) {
                try {
                    boolean useZjuPassport = AccountPreferences.forAccount(account, context)
                            .getBoolean("metadata_key_use_zju_passport", true);
                    ApiRequests.login(account.name, password, useZjuPassport, refresh, context);
                } catch (AcademicAuthException | ParseException e2) {
                    loginError = e2.getMessage();
                } catch (NetworkException e2) {
                    loginError = e2.getMessage();
                }
            }

            if (syncResult != null) syncResult.stats.numAuthExceptions++;

            SyncManager.broadcastSyncResult(SyncManager.SyncStatus.AUTH_ERROR,
                    loginError != null ? loginError : e.getMessage(), context);
        } catch (ParseException | ApiResponseException e) {
            e.printStackTrace();
            if (syncResult != null) syncResult.stats.numParseExceptions++;

            if (e instanceof ApiResponseException) {
                String message = ((ApiResponseException) e).message;
                switch (((ApiResponseException) e).code) {
                    case 10002:
                        SyncManager.broadcastSyncResult(SyncManager.SyncStatus.AUTH_ERROR, message, context);
                        break;
                    case 10003:
                        SyncManager.broadcastSyncResult(SyncManager.SyncStatus.PASSWORD_ERROR, message, context);
                        break;
                    case 10004:
                        SyncManager.notifySyncResult(SyncManager.SyncStatus.JWBINFOSYS_ERROR, context);
                        break;
                    case 10010:
                        SyncManager.notifySyncResult(SyncManager.SyncStatus.VERSION_ERROR, context);
                        break;
                    default:
                        SyncManager.broadcastSyncResult(SyncManager.SyncStatus.REQUEST_ERROR,
                                ((ApiResponseException) e).code + message, context);
                }
            } else {
                SyncManager.notifySyncResult(SyncManager.SyncStatus.REQUEST_ERROR, context);
            }
        } catch (NetworkException | IOException e) {
            e.printStackTrace();
            if (syncResult != null) syncResult.stats.numIoExceptions++;

            SyncManager.notifySyncResult(SyncManager.SyncStatus.NETWORK_ERROR, context);
        } catch (SyncDataException | JSONException e) {
            e.printStackTrace();
            if (syncResult != null) syncResult.stats.numParseExceptions++;

            ErrorReporter.report(e, context);
            SyncManager.notifySyncResult(SyncManager.SyncStatus.DATA_ERROR, context);
        } catch (SyncFailureException e) {
            e.printStackTrace();
            if (syncResult != null) syncResult.databaseError = true;

            SyncManager.notifySyncResult(SyncManager.SyncStatus.DATABASE_ERROR, context);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e, context);
            SyncManager.notifySyncResult(SyncManager.SyncStatus.UNKNOWN_ERROR, context);
        }
    }
}
