package com.dorlania.mobile3.box.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a preview of the chosen file into the upload screen: the picture scaled down to at most
 * 1024 pixels a side, or nothing when the file is no picture or cannot be read.
 */
final class ImageLoaderCallbacks implements LoaderManager.LoaderCallbacks<Bitmap> {
	private final UploadActivity activity;

	ImageLoaderCallbacks(final UploadActivity activity) {
		this.activity = activity;
	}

	@Override
	public Loader<Bitmap> onCreateLoader(final int id, final Bundle args) {
		return new ImageLoader(activity, activity.fileUri);
	}

	@Override
	public void onLoadFinished(final Loader<Bitmap> loader, final Bitmap data) {
		activity.fileImage.setImageBitmap(data);
	}

	@Override
	public void onLoaderReset(final Loader<Bitmap> loader) {
	}

	static final class ImageLoader extends AsyncTaskLoader<Bitmap> {
		private static final int MAX_SIZE = 1024;
		private final Uri uri;
		private Bitmap bitmap;

		ImageLoader(final Context context, final Uri uri) {
			super(context.getApplicationContext());
			this.uri = uri;
		}

		@Override
		protected void onStartLoading() {
			if (bitmap != null) {
				deliverResult(bitmap);
			} else {
				forceLoad();
			}
		}

		@Override
		public Bitmap loadInBackground() {
			if (uri == null) {
				return null;
			}
			try {
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				decode(options);
				if (options.outWidth <= 0 || options.outHeight <= 0) {
					return null;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
					options.inSampleSize *= 2;
				}
				return decode(options);
			} catch (IOException | SecurityException e) {
				return null;
			}
		}

		private Bitmap decode(final BitmapFactory.Options options) throws IOException {
			try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
				return in == null ? null : BitmapFactory.decodeStream(in, null, options);
			}
		}

		@Override
		public void deliverResult(final Bitmap data) {
			bitmap = data;
			super.deliverResult(data);
		}
	}
}
