/*
 * Receives content shared from other apps and opens the homework editor prefilled with it, then
 * finishes. Plain text becomes the homework's text. One or several images are first copied into
 * app storage, and their uris go into the picture field, with several joined by semicolons. Other
 * actions or types start no editor.
 */
package com.dorlania.mobile3.homework.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dorlania.mobile3.homework.model.Homework;
import com.dorlania.mobile3.homework.model.HomeworkState;
import com.dorlania.mobile3.homework.ui.CreateHomeworkActivity;

import java.util.ArrayList;

public class ShareReceiverActivity extends android.support.v7.app.AppCompatActivity {

	/**
	 * finish takes this pass-through screen off the stack once the editor has started.
	 */
	private void openHomeworkEditor(Homework homework) {
		Intent editing = new Intent(this, CreateHomeworkActivity.class);
		editing.putExtra("homework", homework);
		startActivity(editing);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				String received = intent.getStringExtra(Intent.EXTRA_TEXT);
				Homework homework = new Homework(null, null, received, 0, HomeworkState.Unfinished, 0, null, 0);
				openHomeworkEditor(homework);
			} else if (type.startsWith("image/")) {
				Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				// copyToAppStorage returns the shared uri itself when the copy fails, so the
				// original uri is stored in that case.
				String newPicture = HomeworkFiles.copyToAppStorage(imageUri, this).toString();
				Homework homework = new Homework(newPicture, null, null, 0, HomeworkState.Unfinished, 0, null, 0);
				openHomeworkEditor(homework);
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
				&& type != null) {
			if (type.startsWith("image/")) {
				ArrayList<Uri> filesUri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				// Each uri is followed by a semicolon and the trailing one is then removed; for
				// example, a;b; becomes a;b.
				StringBuilder builder = new StringBuilder();
				for (Uri eachFileUri : filesUri) {
					builder.append(HomeworkFiles.copyToAppStorage(eachFileUri, this).toString());
					builder.append(";");
				}
				builder.deleteCharAt(builder.length() - 1);
				Homework homework = new Homework(builder.toString(), null, null, 0, HomeworkState.Unfinished, 0, null, 0);
				openHomeworkEditor(homework);
			}
		}
	}
}
