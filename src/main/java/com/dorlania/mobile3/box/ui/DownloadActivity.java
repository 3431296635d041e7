/*
 * Takes a code typed by the user and downloads the matching file through a loader keyed by
 * requestId. submitCode validates the lowercased input, checks connectivity and then restarts the
 * loader with the code. Static helpers fetch and store the file for a code, put a failure message
 * on the code field, or close the activity with RESULT_OK.
 */
package com.dorlania.mobile3.box.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.box.api.BoxDownloadException;
import com.dorlania.mobile3.box.api.BoxException;
import com.dorlania.mobile3.box.api.BoxFile;
import com.dorlania.mobile3.box.api.BoxRequestException;
import com.dorlania.mobile3.box.api.BoxResponseException;
import com.dorlania.mobile3.box.api.BoxStorageException;
import com.dorlania.mobile3.box.client.BoxLimits;
import com.dorlania.mobile3.net.http.HttpUtils;
import com.dorlania.mobile3.util.AppUtils;

public class DownloadActivity extends AppCompatActivity {
	/**
	 * Loader id shared by onCreate and submitCode; it is never reassigned, so one loader slot
	 * serves every download.
	 */
	private static int requestId = 0;

	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.code_edit)
	EditText codeEdit;
	@BindView(R.id.code_progress)
	ProgressBar codeProgress;

	/**
	 * The exception is logged and turned into a message by BoxLimits, shown as an error on the
	 * code field.
	 */
	static void showDownloadError(final DownloadActivity activity, final BoxException exception) {
		exception.printStackTrace();
		activity.codeEdit.setError(BoxLimits.getErrorMessage(exception, activity));
	}

	/**
	 * Three steps in order: look up file info for the code, prepare the download from that info,
	 * then download; any of the four Box exceptions from these steps propagates to the caller.
	 */
	static void downloadFile(final String code, final Context context) throws BoxRequestException,
			BoxResponseException, BoxDownloadException, BoxStorageException {
		final BoxFile file = BoxLimits.getFileInfo(code);
		BoxLimits.download(file, BoxLimits.prepareDownload(file, context), context);
	}

	/**
	 * Goes through the overridden finish, so the closing transition is applied as well.
	 */
	static void finishWithResult(final DownloadActivity activity) {
		activity.setResult(RESULT_OK);
		activity.finish();
	}

	@Override
	public void finish() {
		super.finish();
		AppUtils.overrideTransition(this, false);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.overrideTransition(this, true);

		setContentView(R.layout.box__download);
		ButterKnife.bind(this);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new NavigationClickListener(this));

		codeEdit.setOnEditorActionListener(new CodeEditorActionListener(this));
		codeEdit.addTextChangedListener(
				new CodeTextWatcher(this));

		final LoaderManager loaderManager = getSupportLoaderManager();
		final Loader loader =
				loaderManager.getLoader(requestId);
		// Only reattaches to a loader that already exists, such as one still running after
		// recreation, and attaches callbacks with a null code; a fresh download starts only from
		// submitCode.
		if (loader != null) {
			loaderManager.initLoader(requestId, null, new DownloadLoaderCallbacks(this, null));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.box__download, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.submit:
				submitCode();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	final void submitCode() {
		boolean validate = true;
		// Input is lowercased before the checks, so "AB" and "ab" are treated alike; empty and
		// invalid codes get different messages, and the network check runs only for a valid code.
		final String code = codeEdit.getText().toString().toLowerCase();
		if (TextUtils.isEmpty(code)) {
			codeEdit.setError(getString(R.string.box__download__error_message__code_required));
			validate = false;
		} else if (!BoxLimits.isValidCode(code)) {
			codeEdit.setError(getString(R.string.box__download__error_message__code_invalid));
			validate = false;
		}
		if (validate) {
			if (!HttpUtils.isNetworkConnected(this)) {
				codeEdit.setError(getString(R.string.common__error_no_network));
			} else {
				// restartLoader discards any earlier loader under the same id and starts one with
				// this code, so a resubmission replaces the previous request.
				getSupportLoaderManager().restartLoader(requestId, null, new DownloadLoaderCallbacks(this, code));
			}
		}
	}
}
