package com.dorlania.mobile3.box.client;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.box.api.BoxDownloadException;
import com.dorlania.mobile3.box.api.BoxException;
import com.dorlania.mobile3.box.api.BoxFile;
import com.dorlania.mobile3.box.api.BoxRequestException;
import com.dorlania.mobile3.box.api.BoxResponseException;
import com.dorlania.mobile3.box.api.BoxStorageException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the file box: the code format, the upload limits, and the two calls of the box
 * server, file info by code ({@code GET <base>files/<code>}, a JSON object with "name", "size"
 * and "uploadTimestamp") and the file content by code ({@code GET <base>files/<code>/content}).
 * A finished download is recorded in the box history (BoxProvider's "files" table).
 */
public final class BoxLimits {
	public static final String BASE_URL = "https://box.mobileapp.example/api/";
	public static final Uri FILES_URI = Uri.parse("content://com.dorlania.mobile3.box.provider/files");
	/** Uploads are limited to 100 MiB. */
	public static final long MAX_UPLOAD_SIZE = 100 * 1024 * 1024;
	public static final Expiration defaultExpiration = Expiration.ONE_WEEK;

	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(30, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.build();

	/**
	 * How long an uploaded file stays in the box. The upload screen's spinner lists these in
	 * declaration order.
	 */
	public enum Expiration {
		ONE_DAY(R.string.box_upload_expiration_one_day),
		ONE_WEEK(R.string.box_upload_expiration_one_week),
		ONE_MONTH(R.string.box_upload_expiration_one_month);

		public final int labelRes;

		Expiration(final int labelRes) {
			this.labelRes = labelRes;
		}
	}

	private BoxLimits() {
	}

	/**
	 * A code is 4 to 16 lower-case letters or digits (the screens lowercase what the user typed).
	 */
	public static boolean isValidCode(final String code) {
		return code != null && code.matches("[a-z0-9]{4,16}");
	}

	public static String formatLimit(final Context context) {
		return MAX_UPLOAD_SIZE / (1024 * 1024) + " MB";
	}

	private static HttpUrl fileUrl(final String code) {
		return HttpUrl.parse(BASE_URL).newBuilder().addPathSegment("files").addPathSegment(code).build();
	}

	/**
	 * Asks the box for the file stored under the code. An unknown code (404) or an unreachable box
	 * gives BoxRequestException; another error status or an unreadable body BoxResponseException.
	 */
	public static BoxFile getFileInfo(final String code) throws BoxRequestException,
			BoxResponseException {
		final Request request = new Request.Builder().url(fileUrl(code)).build();
		try (Response response = client.newCall(request).execute()) {
			if (response.code() == 404) {
				throw new BoxRequestException("No file under code " + code);
			}
			if (!response.isSuccessful()) {
				throw new BoxResponseException("File info: HTTP " + response.code());
			}
			final JSONObject json = new JSONObject(response.body().string());
			return new BoxFile(code, json.getString("name"), json.getLong("size"),
					json.getLong("uploadTimestamp"));
		} catch (JSONException e) {
			throw new BoxResponseException("File info cannot be read", e);
		} catch (IOException e) {
			throw new BoxRequestException("File info cannot be requested", e);
		}
	}

	/**
	 * Picks the local file the download is written to: the file's own name (without any path) in
	 * the app's download folder "box", with " (2)", " (3)", ... before the extension when that
	 * name is taken.
	 */
	public static File prepareDownload(final BoxFile file, final Context context)
			throws BoxStorageException {
		File root = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (root == null) {
			root = context.getFilesDir();
		}
		final File directory = new File(root, "box");
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new BoxStorageException("Cannot create " + directory);
		}
		String name = new File(file.name).getName();
		if (name.isEmpty() || name.equals(".") || name.equals("..")) {
			name = file.code;
		}
		final int dot = name.lastIndexOf('.');
		final String base = dot > 0 ? name.substring(0, dot) : name;
		final String extension = dot > 0 ? name.substring(dot) : "";
		File target = new File(directory, name);
		for (int n = 2; target.exists(); n++) {
			target = new File(directory, base + " (" + n + ")" + extension);
		}
		return target;
	}

	/**
	 * Downloads the file's content into target and records it in the box history. A partly
	 * written target is deleted on failure.
	 */
	public static void download(final BoxFile file, final File target, final Context context)
			throws BoxDownloadException, BoxStorageException, BoxResponseException {
		final Request request = new Request.Builder()
				.url(fileUrl(file.code).newBuilder().addPathSegment("content").build()).build();
		final Response response;
		try {
			response = client.newCall(request).execute();
		} catch (IOException e) {
			throw new BoxDownloadException("Download cannot be started", e);
		}
		try {
			if (!response.isSuccessful()) {
				throw new BoxResponseException("Download: HTTP " + response.code());
			}
			try {
				save(response.body().byteStream(), target);
			} catch (BoxDownloadException | BoxStorageException e) {
				target.delete();
				throw e;
			}
		} finally {
			response.close();
		}

		final ContentValues values = new ContentValues();
		values.put("file", target.getAbsolutePath());
		values.put("uploadTimestamp", file.uploadTimestamp);
		if (context.getContentResolver().insert(FILES_URI, values) == null) {
			throw new BoxStorageException("Cannot record " + target + " in the box history");
		}
	}

	/** Read failures are download failures, write failures storage failures. */
	private static void save(final InputStream in, final File target)
			throws BoxDownloadException, BoxStorageException {
		final OutputStream out;
		try {
			out = new FileOutputStream(target);
		} catch (IOException e) {
			throw new BoxStorageException("Cannot write " + target, e);
		}
		final byte[] buffer = new byte[8192];
		try {
			while (true) {
				final int count;
				try {
					count = in.read(buffer);
				} catch (IOException e) {
					throw new BoxDownloadException("Download interrupted", e);
				}
				if (count < 0) {
					break;
				}
				out.write(buffer, 0, count);
			}
			out.close();
		} catch (IOException e) {
			throw new BoxStorageException("Cannot write " + target, e);
		} finally {
			try {
				out.close();
			} catch (IOException ignored) {
			}
		}
	}

	public static CharSequence getErrorMessage(final BoxException exception, final Context context) {
		final int resId;
		if (exception instanceof BoxRequestException) {
			resId = R.string.box__error_message__request;
		} else if (exception instanceof BoxDownloadException) {
			resId = R.string.box__error_message__download;
		} else if (exception instanceof BoxStorageException) {
			resId = R.string.box__error_message__storage;
		} else {
			resId = R.string.box__error_message__response;
		}
		return context.getText(resId);
	}
}
