/*
 * Runs one of two checks on the app directory off the main thread and hands the result to a
 * callback on the main thread: loadPathAsync yields a string from FileSizeUtil.sizeOf, and
 * checkCondition yields a boolean from FileUtils.checkDir. Both task types share the static
 * running flag, which onPreExecute sets and onPostExecute clears. While either task is in flight,
 * every new request of either kind is dropped and its callback never fires. Contexts are held only
 * through weak references.
 */
package com.dorlania.mobile3.util;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public final class BackgroundChecker {
	// set while one of the tasks is running, so that only one runs at a time
	private static boolean running;
	public static void loadPathAsync(final Context activityContext,
			final StringCallback booleanCallback) {
		if (running) return;

		// execute() calls onPreExecute synchronously on the calling thread, so running is already
		// set when this method returns; calls are expected to come from the main thread.
		new PathLoadTask(booleanCallback, activityContext).execute();
	}
	public static void checkCondition(final Context activityContext,
			final BooleanCallback booleanCallback) {
		if (running) return;
		new BooleanCheckTask(booleanCallback, activityContext).execute();
	}

	public interface StringCallback {
		void onResult(String result);
	}
	public interface BooleanCallback {
		void onResult(boolean result);
	}
	final static class PathLoadTask extends AsyncTask {
		private WeakReference<Context> contextRef;
		private StringCallback callback;
		PathLoadTask(final StringCallback booleanCallback, final Context contextRef) {
			this.callback = booleanCallback;
			this.contextRef = new WeakReference<>(contextRef);
		}
		@Override
		protected Object doInBackground(Object[] params) {
			return resolvePath();
		}
		/**
		 * Any exception is swallowed, and null reaches the callback in place of the size string.
		 */
		private String resolvePath() {
			try {
				return FileSizeUtil.sizeOf(FileUtils.getAppDir(
						ContextUtils.getContext(contextRef)).getPath());

			}catch (final Exception ignored) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object response) {
			super.onPostExecute(response);
			running = false;
			callback.onResult((String) response);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			running = true;
		}
	}
	final static class BooleanCheckTask extends AsyncTask {
		private BooleanCallback callback;
		private WeakReference<Context> contextRef;
		private BooleanCheckTask(final BooleanCallback booleanCallback, final Context contextRef) {
			this.callback = booleanCallback;
			this.contextRef = new WeakReference<>(contextRef);
		}
		@Override
		protected Object doInBackground(Object[] p1) {
			return checkFlag();
		}

		/**
		 * Failures count as false, so the callback cannot tell a failed check from a negative one.
		 */
		private Boolean checkFlag() {
			try {
				return FileUtils.checkDir(FileUtils.getAppDir(
						ContextUtils.getContext(contextRef)));
			}catch (final Exception ignored) {
				return false;
			}
		}
		@Override
		protected void onPostExecute(Object response) {
			super.onPostExecute(response);
			running = false;
			// Unboxes the Boolean from checkFlag, which is never null because both of its paths
			// return a value.
			callback.onResult((boolean) response);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			running = true;
		}
	}
}
