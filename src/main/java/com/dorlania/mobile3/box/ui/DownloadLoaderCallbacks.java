package com.dorlania.mobile3.box.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.dorlania.mobile3.box.api.BoxException;

/**
 * Runs the download of a code in the background while the progress shows, then finishes the
 * screen with RESULT_OK, or shows the error on the code field. The loader's result is the
 * BoxException, or null after a download that worked. The code is null when the callbacks only
 * reconnect to a loader that is already running.
 */
final class DownloadLoaderCallbacks implements LoaderManager.LoaderCallbacks<BoxException> {
	private final DownloadActivity activity;
	private final String code;

	DownloadLoaderCallbacks(final DownloadActivity activity, final String code) {
		this.activity = activity;
		this.code = code;
	}

	@Override
	public Loader<BoxException> onCreateLoader(final int id, final Bundle args) {
		activity.codeProgress.setVisibility(View.VISIBLE);
		return new DownloadLoader(activity, code);
	}

	@Override
	public void onLoadFinished(final Loader<BoxException> loader, final BoxException exception) {
		activity.codeProgress.setVisibility(View.INVISIBLE);
		if (exception != null) {
			DownloadActivity.showDownloadError(activity, exception);
		} else {
			DownloadActivity.finishWithResult(activity);
		}
	}

	@Override
	public void onLoaderReset(final Loader<BoxException> loader) {
	}

	static final class DownloadLoader extends AsyncTaskLoader<BoxException> {
		private final String code;
		private boolean finished;
		private BoxException exception;

		DownloadLoader(final Context context, final String code) {
			super(context.getApplicationContext());
			this.code = code;
		}

		@Override
		protected void onStartLoading() {
			if (finished) {
				deliverResult(exception);
			} else {
				forceLoad();
			}
		}

		@Override
		public BoxException loadInBackground() {
			try {
				DownloadActivity.downloadFile(code, getContext());
				return null;
			} catch (BoxException e) {
				return e;
			}
		}

		@Override
		public void deliverResult(final BoxException data) {
			exception = data;
			finished = true;
			super.deliverResult(data);
		}
	}
}
