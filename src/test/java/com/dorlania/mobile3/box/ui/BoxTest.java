package com.dorlania.mobile3.box.ui;

import static android.os.Looper.getMainLooper;
import static com.dorlania.mobile3.AppFixture.app;
import static com.dorlania.mobile3.AppFixture.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.box.client.BoxLimits;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;

/** Job 29: the file box screens, started by their intents (nothing in the app opens them). */
@RunWith(RobolectricTestRunner.class)
public class BoxTest {
    @Rule
    public final AppFixture fixture = new AppFixture();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private static BoxActivity openBox() {
        return Robolectric.buildActivity(BoxActivity.class).setup().get();
    }

    /** Taps the download button: the screen opens under request 2 once the button has hidden. */
    private static DownloadActivity openDownload(BoxActivity box) {
        box.findViewById(R.id.download_fab).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        IntentForResult started = shadowOf(box).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        return Robolectric.buildActivity(DownloadActivity.class, started.intent).setup().get();
    }

    /** Types the code, presses Download and waits for the download to end; returns the field's error. */
    private static String submitCode(DownloadActivity screen, String code) {
        EditText edit = screen.findViewById(R.id.code_edit);
        edit.setText(code);
        shadowOf(screen).clickMenuItem(R.id.submit);
        View progress = screen.findViewById(R.id.code_progress);
        waitFor(() -> screen.isFinishing() || progress.getVisibility() != View.VISIBLE);
        return edit.getError() == null ? null : edit.getError().toString();
    }

    private static RecyclerView.ViewHolder row(BoxActivity box, int position) {
        RecyclerView list = box.findViewById(R.id.files_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String rowName(BoxActivity box, int position) {
        return ((TextView) row(box, position).itemView.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void downloadsAFileByItsCodeIntoTheListNewestFirst() throws Exception {
        fixture.server.box.putFile("notes42", "notes.txt", "older".getBytes(UTF_8), 1_600_000_000_000L);
        fixture.server.box.putFile("slides7", "slides.pdf", "newer".getBytes(UTF_8), 1_700_000_000_000L);
        BoxActivity box = openBox();

        // the older one first, so that the list's order is not the order of the downloads
        for (String code : new String[]{"notes42", "SLIDES7"}) {   // typed codes are lowercased
            DownloadActivity screen = openDownload(box);
            assertNull(submitCode(screen, code));
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            shadowOf(box).callOnActivityResult(2, Activity.RESULT_OK, null);
        }
        waitFor(() -> box.filesAdapter.getItemCount() == 2);

        assertEquals("slides.pdf", rowName(box, 0));
        assertEquals("notes.txt", rowName(box, 1));
        File saved = new File(app().getExternalFilesDir("Download"), "box/notes.txt");
        assertArrayEquals("older".getBytes(UTF_8), Files.readAllBytes(saved.toPath()));

        // a tap on a row offers the downloaded file to the apps that can open it
        row(box, 1).itemView.performClick();
        Intent chooser = shadowOf(box).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("notes.txt", view.getData().getLastPathSegment());
    }

    @Test
    public void downloadShowsWhyACodeIsRefused() throws Exception {
        fixture.server.box.putFile("notes42", "notes.txt", "x".getBytes(UTF_8), 1_600_000_000_000L);
        BoxActivity box = openBox();
        DownloadActivity screen = openDownload(box);

        assertEquals(screen.getString(R.string.box__download__error_message__code_required), submitCode(screen, ""));
        assertEquals(screen.getString(R.string.box__download__error_message__code_invalid), submitCode(screen, "no-tes"));
        assertEquals(screen.getString(R.string.box__download__error_message__code_invalid), submitCode(screen, "abc"));
        assertEquals(screen.getString(R.string.box__error_message__request), submitCode(screen, "unknown9"));
        assertFalse(screen.isFinishing());

        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fixture.server.clearRequests();
        assertEquals(screen.getString(R.string.common__error_no_network), submitCode(screen, "notes42"));
        assertTrue(fixture.server.requests().isEmpty());

        // the same name downloaded twice is kept twice
        shadowOf(connectivity).setActiveNetworkInfo(network);
        for (int i = 0; i < 2; i++) assertNull(submitCode(openDownload(box), "notes42"));
        assertTrue(new File(app().getExternalFilesDir("Download"), "box/notes (2).txt").isFile());
    }

    /** BoxActivity hands a picked file (request 0) to the upload screen under request 1. */
    private static UploadActivity openUpload(BoxActivity box, Uri picked) {
        shadowOf(box).callOnActivityResult(0, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult started = shadowOf(box).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(picked, started.intent.getData());
        return Robolectric.buildActivity(UploadActivity.class, started.intent).setup().get();
    }

    private static String submitUpload(UploadActivity screen, String code) {
        EditText edit = screen.findViewById(R.id.code_edit);
        edit.setText(code);
        shadowOf(screen).clickMenuItem(R.id.menu_submit);
        shadowOf(getMainLooper()).idle();
        return edit.getError() == null ? null : edit.getError().toString();
    }

    @Test
    public void uploadAcceptsAPickedFileWithACode() throws Exception {
        File file = folder.newFile("report.txt");
        Files.write(file.toPath(), "report".getBytes(UTF_8));
        UploadActivity screen = openUpload(openBox(), Uri.fromFile(file));
        assertEquals("report.txt", ((TextView) screen.findViewById(R.id.file_name_text)).getText().toString());

        assertNull(submitUpload(screen, "Report1"));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void uploadRefusesNoFileABigFileAndBadCodes() throws Exception {
        UploadActivity empty = Robolectric.buildActivity(UploadActivity.class).setup().get();
        submitUpload(empty, "good1");
        assertEquals(empty.getString(R.string.box_upload_no_file_selected_toast_message), ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        File big = folder.newFile("big.iso");
        try (RandomAccessFile sparse = new RandomAccessFile(big, "rw")) {
            sparse.setLength(BoxLimits.MAX_UPLOAD_SIZE + 1);
        }
        UploadActivity tooBig = openUpload(openBox(), Uri.fromFile(big));
        String limit = tooBig.getString(R.string.box_upload_size_message, "100 MB");
        assertEquals(limit, ((TextView) tooBig.findViewById(R.id.file_hint_text)).getText().toString());
        submitUpload(tooBig, "good1");
        assertEquals(limit, ShadowToast.getTextOfLatestToast());
        assertFalse(tooBig.isFinishing());

        File small = folder.newFile("small.txt");
        UploadActivity screen = openUpload(openBox(), Uri.fromFile(small));
        assertEquals(screen.getString(R.string.box_upload_no_code_error_message), submitUpload(screen, ""));
        assertEquals(screen.getString(R.string.box_upload_invalid_code_error_message), submitUpload(screen, "a b c d"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void multiSelectRunsAnActionModeOverTheList() {
        for (String name : new String[]{"a.txt", "b.txt"}) {
            ContentValues values = new ContentValues();
            values.put("file", new File(app().getExternalFilesDir("Download"), "box/" + name).getPath());
            values.put("uploadTimestamp", name.equals("a.txt") ? 2000L : 1000L);
            app().getContentResolver().insert(BoxLimits.FILES_URI, values);
        }
        BoxActivity box = openBox();
        waitFor(() -> box.filesAdapter.getItemCount() == 2);

        assertTrue(row(box, 0).itemView.performLongClick());
        ActionMode mode = box.modalSelectionManager.actionMode;
        assertNotNull(mode);
        assertEquals("a.txt", mode.getTitle());
        assertFalse(box.downloadFabAnimator.shown);

        row(box, 1).itemView.performClick();   // while the mode is open a tap selects
        assertEquals("2", mode.getTitle());
        assertNull(shadowOf(box).getNextStartedActivity());
        row(box, 0).itemView.performClick();
        assertEquals("b.txt", mode.getTitle());

        mode.getMenu().performIdentifierAction(R.id.select_all, 0);
        assertEquals("2", mode.getTitle());
        assertTrue(box.selectionManager.isItemChecked(0));

        mode.getMenu().performIdentifierAction(R.id.cancel, 0);
        assertNull(box.modalSelectionManager.actionMode);
        assertTrue(box.selectionManager.selectedPositions.isEmpty());
        assertTrue(box.downloadFabAnimator.shown);
    }
}
