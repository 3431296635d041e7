/*
 * Lists rows of the files table in a RecyclerView fed by a loader, and lets the user select
 * several of them in a contextual action mode. onCreate wires the adapter, ItemClickManager,
 * SelectionManager and ModalSelectionManager together, and the activity receives the action-mode
 * events itself through ModalChoiceListener. While a mode is open the download FAB is hidden and
 * the status bar takes the selection color; both are restored when it ends. Selection, action-mode
 * and FAB state are saved as parcelables and restored by a runnable posted to the shared handler,
 * and the static helpers take the activity as an argument.
 */
package com.dorlania.mobile3.box.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.list.ItemClickManager;
import com.dorlania.mobile3.list.ModalActionModeCallback;
import com.dorlania.mobile3.list.ModalChoiceListener;
import com.dorlania.mobile3.list.ModalSelectionManager;
import com.dorlania.mobile3.list.ModalSelectionManagerState;
import com.dorlania.mobile3.list.SelectionManager;
import com.dorlania.mobile3.list.SelectionManagerState;
import com.dorlania.mobile3.list.SelectionMode;
import com.dorlania.mobile3.ui.FabAnimator;
import com.dorlania.mobile3.ui.FabAnimatorState;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.ShareIntents;
import com.dorlania.mobile3.util.ViewHelper;

import java.io.File;

public class BoxActivity extends AppCompatActivity implements ModalChoiceListener {
	FilesAdapter filesAdapter;
	ModalSelectionManager modalSelectionManager;
	SelectionManager selectionManager;
	FabAnimator downloadFabAnimator;
	ItemClickManager selectionHandler;
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.files_list)
	RecyclerView filesList;
	@BindView(R.id.download_fab)
	FloatingActionButton downloadFab;

	final Handler handler = new Handler();
	private final Runnable restoreSelectionRunnable = new RestoreSelectionRunnable(this);

	final Runnable hideFabRunnable = new HideFabRunnable(this);

	/**
	 * Hides the FAB at once and runs hideFabRunnable only after the platform short animation
	 * duration has elapsed.
	 */
	static void hideDownloadFabAndPostRunnable(final BoxActivity activity) {
		activity.downloadFabAnimator.hide();
		activity.handler.postDelayed(activity.hideFabRunnable, activity.getResources().getInteger(
				android.R.integer.config_shortAnimTime));
	}

	/**
	 * A non-null actionMode makes this call do nothing, whatever visible is; onDestroyActionMode
	 * later shows the FAB regardless of the last requested state.
	 */
	static void updateDownloadFabVisibility(final BoxActivity activity, final boolean visible) {
		// The FAB stays hidden while an action mode is active
		if (activity.modalSelectionManager.actionMode == null) {
			if (visible) {
				activity.downloadFabAnimator.show();
			} else {
				activity.downloadFabAnimator.hide();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		AppUtils.overrideTransition(this, false);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Request code 0 returns a picked content URI that is forwarded to UploadActivity under
		// request code 1; on code 2 the selection is restored after the short animation delay
		// rather than at once. Every other code, including 1, only reaches the superclass.
		switch (requestCode) {
			case 0:
				if (resultCode == RESULT_OK) {
					final Uri chosenFileUri = data.getData();
					startActivityForResult(new Intent(this, UploadActivity.class).setData(chosenFileUri),
							1);
				}
				break;
			case 2:
				handler.postDelayed(restoreSelectionRunnable, getResources().getInteger(
						android.R.integer.config_shortAnimTime));
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.overrideTransition(this, true);

		setContentView(R.layout.box);
		// The toolbar, list and FAB are @BindView fields, so binding must come before anything
		// below touches them.
		ButterKnife.bind(this);
		setSupportActionBar(toolbar);

		// The animator keeps a shown flag for the FAB, which onSaveInstanceState persists.
		downloadFabAnimator = new FabAnimator(downloadFab);
		ViewHelper.setLabel(downloadFab, 2131230904);
		downloadFab.setOnClickListener(new DownloadFabClickListener(this));

		filesList.setLayoutManager(new LinearLayoutManager(this));
		((SimpleItemAnimator) filesList.getItemAnimator()).setSupportsChangeAnimations(false);
		filesAdapter = new FilesAdapter(this, filesList);
		filesAdapter.itemListener = new FilesAdapterListener(this);
		filesList.setAdapter(filesAdapter);

		// ModalSelectionManager is built from the click and selection managers, so both are
		// created and attached to the adapter first.
		selectionHandler = new ItemClickManager(filesList, filesAdapter);
		filesAdapter.clickManager = selectionHandler;
		selectionManager = new SelectionManager(filesList, filesAdapter);
		final SelectionMode selectionMode = SelectionMode.MULTIPLE;
		if (selectionMode == null) {
			throw new IllegalArgumentException("selectionMode must not be null");
		}
		// Switching mode clears any existing selection before the new mode is stored; here the
		// list always ends up in MULTIPLE mode.
		if (selectionMode != selectionManager.selectionMode) {
			selectionManager.clearSelection();
			selectionManager.selectionMode = selectionMode;
		}
		filesAdapter.selectionManager = selectionManager;
		modalSelectionManager = new ModalSelectionManager(selectionHandler, selectionManager, this);
		// The callback is given the manager and this activity, so the ModalChoiceListener methods
		// below receive the mode's events.
		modalSelectionManager.actionModeCallback = new ModalActionModeCallback(
				modalSelectionManager, this);

		selectionHandler.clickListener = new FileClickListener(this);
		selectionHandler.longClickListener = new FileLongClickListener(this);
		// Registers the scroll listener on the list
		final FilesScrollListener scrollListener = new FilesScrollListener(this);
		filesList.addOnScrollListener(scrollListener);

		// Loader id 0 delivers the files cursor to FilesLoaderCallbacks; initLoader reuses an
		// existing loader with that id across recreation instead of starting a new one.
		getSupportLoaderManager().initLoader(0, null, new FilesLoaderCallbacks(this));
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.box, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;
		// upload_file is consumed without any action of its own; share opens a chooser for the
		// intent built by ShareIntents and then applies the opening transition.
		switch (item.getItemId()) {
			case R.id.upload_file:
				break;
			case R.id.share:
				final Intent shareIntent = ShareIntents.createShareIntent();
				final String chooserPromptTitle = getString(R.string.box__share);
				AppUtils.startActivity(this, Intent.createChooser(shareIntent, chooserPromptTitle));
				AppUtils.overrideTransition(this, true);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onRestoreInstanceState(final Bundle inState) {
		// Restoring is posted rather than done inline, so it runs on a later pass of the main
		// loop, after the superclass has restored view state and this callback has returned.
		handler.post(new RestoreStateRunnable(this, inState));
		super.onRestoreInstanceState(inState);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// Each piece of state goes under its own key, and reading it back needs the same key
		// strings; actionModeStarted records only whether a mode was open, not the mode itself.
		super.onSaveInstanceState(outState);
		final SelectionManagerState selectionManagerState = new SelectionManagerState();
		selectionManagerState.selectionMode = selectionManager.selectionMode;
		selectionManagerState.selectedPositions = selectionManager.selectedPositions;
		outState.putParcelable("historySelectionManagerState", selectionManagerState);
		final ModalSelectionManagerState modalSelectionManagerState = new ModalSelectionManagerState();
		modalSelectionManagerState.actionModeStarted = modalSelectionManager.actionMode != null;
		outState.putParcelable("historyModalSelectionManagerState", modalSelectionManagerState);
		final FabAnimatorState fabAnimatorState = new FabAnimatorState();
		fabAnimatorState.shown = downloadFabAnimator.shown;
		outState.putParcelable("downloadFabAnimatorState", fabAnimatorState);
	}

	@Override
	public final void onDestroyActionMode(final ActionMode mode) {
		// Reverses onCreateActionMode: the status bar returns to the dark primary color and the
		// FAB is shown again.
		AppUtils.setStatusBarColor(getWindow(), R.color.primary__dark, this);
		downloadFabAnimator.show();
	}

	@Override
	public final void onItemCheckedStateChanged(final ActionMode mode, final int position, final boolean checked) {
		// Invalidating makes the mode call onPrepareActionMode, which recomputes the title from
		// the new selection.
		mode.invalidate();
	}

	@Override
	public final boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
		AppUtils.setStatusBarColor(getWindow(), R.color.primary__selection, this);
		mode.getMenuInflater().inflate(R.menu.box__selection_actionmode, menu);
		downloadFabAnimator.hide();
		return true;
	}

	@Override
	public final boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.select_all:
				// SINGLE mode with more than one row is rejected before anything is checked;
				// otherwise every position is checked one by one, the modal manager is told once,
				// and the mode is invalidated so the title shows the count, e.g. "40" for 40 rows.
				final int itemCount = selectionManager.recyclerView.getAdapter().getItemCount();
				if (selectionManager.selectionMode == SelectionMode.SINGLE && itemCount > 1) {
					throw new IllegalStateException("selectionMode is Mode.SINGLE but there are multiple items");
				}
				for (int position = 0; position < itemCount; position++) {
					selectionManager.setItemChecked(position, true);
				}
				modalSelectionManager.onSelectionChanged();
				mode.invalidate();
				break;
			case R.id.cancel:
				mode.finish();
				break;
			default:
				handled = false;
		}
		return handled;
	}

	@Override
	public final boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
		// With nothing selected it returns false and leaves title and menu untouched. One selected
		// row shows the last path segment of its file column, e.g. "/sdcard/docs/a.pdf" gives
		// "a.pdf", or no title if the cursor is absent or cannot reach that position; two or more
		// rows show the count, so three give "3".
		final int itemsCount = selectionManager.selectedPositions.size();
		final boolean propagate;
		if (itemsCount == 0) {
			propagate = false;
		} else {
			String title;
			if (itemsCount == 1) {
				if (selectionManager.selectedPositions.size() != 1) {
					throw new IllegalStateException("Multiple selection is present");
				}
				final int position = selectionManager.selectedPositions.iterator().next();
				final Cursor cursor = filesAdapter.cursor;
				title = cursor != null && cursor.moveToPosition(position)
						? new File(cursor.getString(cursor.getColumnIndex("file"))).getName() : null;
			} else {
				title = Integer.toString(itemsCount);
			}
			mode.setTitle(title);
			propagate = true;
		}
		return propagate;
	}
}
