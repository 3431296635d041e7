/*
 * Collects a file, a code and an expiration choice for an upload, and finishes with RESULT_OK once
 * they pass validation. onCreate restores the file Uri from saved state or the launching intent,
 * builds the gradient scrim and shows the file. Choosing a new file goes through pickFile and
 * onActivityResult. Both paths meet in showFile, which checks the size and drives the image
 * loader. The submit menu item calls validateAndSubmit, which repeats the size check before
 * closing. AppUtils.setSecure is switched on in onCreate and off again in finish.
 */
package com.dorlania.mobile3.box.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.box.client.BoxLimits;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.FileInfo;
import com.dorlania.mobile3.util.FileInspector;
import com.dorlania.mobile3.util.GradientShaderFactory;
import com.dorlania.mobile3.util.ShareIntents;
import com.dorlania.mobile3.util.ToastUtils;
import com.dorlania.mobile3.util.ViewUtils;

public class UploadActivity extends AppCompatActivity {

    /**
     * Created in the constructor and passed to both the initLoader and restartLoader calls for
     * loader id 0 in showFile.
     */
    private final LoaderManager.LoaderCallbacks<Bitmap> loaderCallbacks;

    @BindView(R.id.toolbar) Toolbar toolbar;

    @BindView(R.id.code_edit) EditText codeEdit;
    @BindView(R.id.code_progress) ProgressBar codeProgress;
    @BindView(R.id.expiration_spinner) Spinner expirationSpinner;

    @BindView(R.id.file_layout) FrameLayout fileLayout;
    @BindView(R.id.file_hint_text) TextView fileHintText;
    @BindView(R.id.file_image) ImageView fileImage;
    @BindView(R.id.file_image_scrim) View fileImageScrim;
    @BindView(R.id.file_description_layout) FrameLayout fileDescriptionLayout;
    @BindView(R.id.file_name_text) TextView fileNameText;
    @BindView(R.id.file_size_text) TextView fileSizeText;

    /**
     * The currently chosen file. It stays null until one comes from the intent, the saved state or
     * the picker, and validateAndSubmit rejects null.
     */
    Uri fileUri;

    public UploadActivity() {
        super();
        loaderCallbacks = new ImageLoaderCallbacks(this);
    }

    /**
     * Shows either the over-limit message or the file's details. A file over 100 MiB (104,857,600
     * bytes) hides the image, scrim and description. A file whose info comes back null passes the
     * check and shows its Uri path with an unknown-size label. With recreateLoader true the old
     * image is dropped and loader 0 restarts for the new file; with false, initLoader reuses a
     * loader that survived recreation.
     */
    private final void showFile(final Uri fileUri, final boolean recreateLoader) {
        final FileInfo fileInfo = FileInspector.inspect(fileUri, this);
        if (fileInfo != null && fileInfo.size > 100 * 1024 * 1024) {
            fileHintText.setText(getString(R.string.box_upload_size_message, BoxLimits.formatLimit(this)));
            fileImage.setVisibility(View.GONE);
            fileImageScrim.setVisibility(View.GONE);
            fileDescriptionLayout.setVisibility(View.GONE);
        }
        else {
            fileHintText.setText(null);
            if (recreateLoader) {
                fileImage.setImageDrawable(null);
                getSupportLoaderManager().restartLoader(0, null, loaderCallbacks);
            }
            else {
                getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
            }
            fileImageScrim.setVisibility(View.VISIBLE);
            fileDescriptionLayout.setVisibility(View.VISIBLE);

            final String fileName = fileInfo != null ? fileInfo.name : fileUri.getPath();
            fileNameText.setText(fileName);
            final String fileSize = fileInfo != null ? Formatter.formatFileSize(this, fileInfo.size) : getString(R.string.box_upload_unknown_file_size);
            fileSizeText.setText(fileSize);
        }
    }

    // Lets the user choose the file to upload; the choice returns under request 0.
    final void pickFile() {
        startActivityForResult(Intent.createChooser(ShareIntents.createGetContentIntent(),
                getString(R.string.box_upload_choose_file_title)), 0);
    }

    final void validateAndSubmit() {

        final String code = codeEdit.getText().toString().toLowerCase();
        expirationSpinner.getSelectedItem();

        // The checks run in order and stop at the first failure, so only one message appears: no
        // file, file too large, empty code, then a code BoxLimits rejects. The code is lowercased
        // first, so "AbC" is checked as "abc".
        boolean valid = true;
        if (fileUri == null) {
            ToastUtils.show(R.string.box_upload_no_file_selected_toast_message, this);
            valid = false;
        }
        else {
            final FileInfo fileInfo = FileInspector.inspect(fileUri, this);

            if (fileInfo != null && fileInfo.size > 100 * 1024 * 1024) {
                ToastUtils.show(getString(R.string.box_upload_size_message, BoxLimits.formatLimit(this)), this);
                valid = false;
            }
            else if (TextUtils.isEmpty(code)) {
                codeEdit.setError(getString(R.string.box_upload_no_code_error_message));
                valid = false;
            }
            else if (!BoxLimits.isValidCode(code)) {
                codeEdit.setError(getString(R.string.box_upload_invalid_code_error_message));
                valid = false;
            }
        }

        if (valid) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Undoes the secure setting made in onCreate, after super.finish, on every path that ends
        // through finish.
        AppUtils.setSecure(this, false);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
        case 0:
            if (resultCode == RESULT_OK) {
                // Request 0 is the picker started by pickFile, and a cancelled pick leaves the
                // previous file and display unchanged. Passing true makes showFile restart the
                // loader for the new Uri.
                fileUri = data.getData();
                showFile(fileUri, true);
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setSecure(this, true);
        // Saved state wins over the intent, so a picked file survives recreation. "uri" is the key
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("uri");
        }
        else {
            fileUri = getIntent().getData();
        }
        setContentView(R.layout.box_upload);
        // Binding must follow setContentView, and the bound fields stay null until it runs, so the
        // listeners below can only be attached after it.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        codeEdit.setOnEditorActionListener(new SubmitOnEditorActionListener(this));
        codeEdit.addTextChangedListener(new CodeTextWatcher(this));
        expirationSpinner.setAdapter(new ExpirationAdapter(this));
        // Preselects the spinner position equal to the default expiration's ordinal.
        expirationSpinner.setSelection(BoxLimits.defaultExpiration.ordinal());
        fileLayout.setOnClickListener(new PickFileClickListener(this));

        // Black gradient scrim over the file image, fading in towards the bottom.
        final int colorCount = Math.max(9, 2);
        final PaintDrawable scrimDrawable = new PaintDrawable();
        scrimDrawable.setShape(new RectShape());
        final int[] colors = new int[colorCount];
        final int color = Color.BLACK;
        final int red = Color.red(color),
                green = Color.green(color),
                blue = Color.blue(color),
                alpha = Color.alpha(color);
        for (int i = 0; i < colors.length; i++) {
            // With 9 stops, y runs 0, 0.125, up to 1. Cubing gives alpha 0 at the top,
            // (int)(255*0.125)=31 at the middle stop i=4, and 255 at the bottom.
            final float y = i * 1.0f / (colors.length - 1);
            float alpha1;
            // Use pow to exaggerate the curve
            alpha1 = Math.max(0.0f, Math.min(1.0f, (float) Math.pow(y, 3.0f)));
            colors[i] = Color.argb(
                    (int) (alpha * alpha1),
                    red, green, blue);
        }
        scrimDrawable.setShaderFactory(new GradientShaderFactory(colors));
        // Caps the whole scrim at Math.round(102.0)=102 of 255, so even the darkest bottom edge is
        // about 40% black.
        scrimDrawable.setAlpha(Math.round(0.4f * 255));
        ViewUtils.setBackground(fileImageScrim, scrimDrawable);

        if (fileUri != null) {
            // Passing false lets initLoader reattach to an existing loader after recreation
            // instead of loading again.
            showFile(fileUri, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.box_upload_options, menu);
        // Returning true shows the inflated menu, whose submit item is handled in
        // onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_submit:
            validateAndSubmit();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("uri", fileUri);
    }
}
