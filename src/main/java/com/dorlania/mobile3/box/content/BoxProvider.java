/*
 * Exposes a single SQLite table, files, through a content provider with two URI shapes: the whole
 * table (files) and one row by id (files/#). Every public operation first maps the URI through
 * getUriType, which throws IllegalArgumentException for anything else. It then picks the table and
 * selection and runs them on the database from the DatabaseHelper fetched in onCreate. Writes
 * notify observers when rows changed, and queries register the request URI on the returned cursor
 * for those notifications.
 */
package com.dorlania.mobile3.box.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class BoxProvider extends ContentProvider {
	/**
	 * Maps the two URI patterns under the provider authority to UriType ordinals; getUriType turns
	 * a matched code back into the enum by position, so the codes stay meaningful only while they
	 * are the ordinals registered here.
	 */
	private static final UriMatcher uriMatcher;

	private DatabaseHelper databaseHelper;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.dorlania.mobile3.box.provider", "files", UriType.FILES.ordinal());
		uriMatcher.addURI("com.dorlania.mobile3.box.provider", "files/#", UriType.FILES_ID.ordinal());
	}

	/**
	 * Resolves a URI by indexing values() with the matched code, e.g. files/12 matches
	 * FILES_ID.ordinal() and yields FILES_ID; an unmatched URI throws instead of returning.
	 */
	private static UriType getUriType(final Uri uri) {
		final int match = uriMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown Uri " + uri);
		}
		return UriType.values()[match];
	}

	/**
	 * Shared by insert and bulkInsert; only the table URI is accepted, replaceOrThrow replaces a
	 * conflicting row, and the result is the URI with the new id appended (files plus id 5 gives
	 * files/5). A SQLException is printed and becomes a null return, and nothing is notified here.
	 */
	private Uri insertValues(final Uri uri, final ContentValues values) {
		Uri returnUri = null;
		switch (getUriType(uri)) {
			case FILES:
				try {
					final SQLiteDatabase db = databaseHelper.getWritableDatabase();
					final long id = db.replaceOrThrow("files", null, values);
					returnUri = ContentUris.withAppendedId(uri, id);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown Uri " + uri);
		}
		return returnUri;
	}

	private void notifyUriChange(final Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null, false);
	}

	@Override
	public int bulkInsert(final Uri uri, final ContentValues[] valuesArray) {
		// All rows go into one transaction; if any insert returns null the method returns 0 before
		// setTransactionSuccessful, so endTransaction in the finally block rolls back rows already
		// written and no notification is sent.
		final SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (final ContentValues values : valuesArray) {
				if (insertValues(uri, values) == null) {
					return 0;
				}
				// Lets other threads use the database between rows of a long batch without ending
				// the transaction.
				db.yieldIfContendedSafely();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// One notification for the whole batch, on the table URI, after the commit.
		notifyUriChange(uri);
		return valuesArray.length;
	}

	@Override
	public int delete(final Uri uri, String selection, final String[] selectionArgs) {
		String tableName;
		switch (getUriType(uri)) {
			case FILES:
				tableName = "files";
				break;
			case FILES_ID:
				tableName = "files";
				// For a single-row URI the id is ANDed with any caller selection, e.g. files/7
				// with "size>?" becomes "_id=7 AND (size>?)", and selectionArgs still bind to the
				// caller's own placeholders.
				selection = "_id=" + ContentUris.parseId(uri) +
						(!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
				break;
			default:
				throw new IllegalArgumentException("Unknown Uri " + uri);
		}
		final SQLiteDatabase db = databaseHelper.getWritableDatabase();
		final int deleteCount = db.delete(tableName, selection, selectionArgs);
		// Observers are notified only when at least one row was removed.
		if (deleteCount > 0) {
			notifyUriChange(uri);
		}
		return deleteCount;
	}

	@Override
	public String getType(final Uri uri) {
		String type;
		switch (getUriType(uri)) {
			case FILES:
				type = "vnd.android.cursor.dir/vnd.com.dorlania.mobile3.box.provider.files";
				break;
			case FILES_ID:
				type = "vnd.android.cursor.item/vnd.com.dorlania.mobile3.box.provider.files";
				break;
			default:
				throw new IllegalArgumentException("Unknown Uri  " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		// insertValues throws for files/# URIs and returns null on a database error; only a
		// successful insert notifies, and it does so on the new row's URI.
		final Uri returnUri = insertValues(uri, values);
		if (returnUri != null) {
			notifyUriChange(returnUri);
		}
		return returnUri;
	}

	@Override
	public boolean onCreate() {
		// Only the helper is fetched here; each operation opens its database when it runs, so
		// onCreate always reports success.
		databaseHelper = DatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection,
	                    final String[] selectionArgs, final String sortOrder) {
		SQLiteQueryBuilder queryBuilder;
		String tableName;
		String sortOrder_;
		switch (getUriType(uri)) {
			case FILES:
				tableName = "files";
				queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables(tableName);
				// Without a caller sort order the table listing is ordered newest upload first,
				// ties broken by file name ascending.
				sortOrder_ = sortOrder != null ? sortOrder :
						"files.uploadTimestamp DESC, files.file ASC";
				break;
			case FILES_ID:
				tableName = "files";
				queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables(tableName);
				// appendWhere ANDs the id restriction with any caller selection, so the selection
				// can narrow but not widen the single-row result.
				queryBuilder.appendWhere(tableName + "._id=" + ContentUris.parseId(uri));
				sortOrder_ = sortOrder;
				break;
			default:
				throw new IllegalArgumentException("Unknown Uri " + uri);
		}
		final SQLiteDatabase db = databaseHelper.getReadableDatabase();
		final Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs,
				null, null, sortOrder_);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(final Uri uri, final ContentValues values, String selection,
	                  final String[] selectionArgs) {
		String tableName;
		switch (getUriType(uri)) {
			case FILES:
				tableName = "files";
				break;
			case FILES_ID:
				tableName = "files";
				// Same id-plus-selection composition as in delete, so updates through files/#
				// touch at most that row.
				selection = "_id=" + ContentUris.parseId(uri) +
						(!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
				break;
			default:
				throw new IllegalArgumentException("Unknown Uri " + uri);
		}
		final SQLiteDatabase db = databaseHelper.getWritableDatabase();
		final int updateCount = db.update(tableName, values, selection, selectionArgs);
		if (updateCount > 0) {
			notifyUriChange(uri);
		}
		return updateCount;
	}
}
