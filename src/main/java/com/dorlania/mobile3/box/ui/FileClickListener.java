package com.dorlania.mobile3.box.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.list.ItemClickManager;
import com.dorlania.mobile3.util.AppUtils;

import java.io.File;

/**
 * Opens the clicked history file in an app the user chooses.
 */
final class FileClickListener implements ItemClickManager.OnItemClickListener {
	private final BoxActivity activity;

	FileClickListener(final BoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(final RecyclerView parent, final View view, final int position, final long id) {
		final Cursor cursor = activity.filesAdapter.cursor;
		if (cursor == null || !cursor.moveToPosition(position)) {
			return;
		}
		final File file = new File(cursor.getString(cursor.getColumnIndex("file")));
		final Uri uri = FileProvider.getUriForFile(activity,
				activity.getPackageName() + ".selfupdate.fileprovider", file);
		final String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		final String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
		final Intent intent = new Intent(Intent.ACTION_VIEW)
				.setDataAndType(uri, type != null ? type : "*/*")
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		AppUtils.startActivity(activity, Intent.createChooser(intent,
				activity.getString(R.string.box__open_file_title)));
	}
}
