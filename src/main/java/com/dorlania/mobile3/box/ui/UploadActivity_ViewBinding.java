package com.dorlania.mobile3.box.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

/**
 * Binds every annotated view of UploadActivity by id. Each view is required, so a layout missing
 * any of these ids fails at bind time. The quoted field names are used only in error messages.
 */
@SuppressWarnings("ALL")
public class UploadActivity_ViewBinding implements Unbinder {
    private UploadActivity target;

    public UploadActivity_ViewBinding(final UploadActivity target, final View source) {
        this.target = target;
        // castView checks the found view against the field's declared type.
        target.toolbar = Utils.castView((View) Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'"),
                R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.codeEdit = Utils.castView((View) Utils.findRequiredView(source, R.id.code_edit, "field 'codeEdit'"),
                R.id.code_edit, "field 'codeEdit'", EditText.class);
        target.codeProgress = Utils.castView((View) Utils.findRequiredView(source, R.id.code_progress, "field 'codeProgress'"),
                R.id.code_progress, "field 'codeProgress'", ProgressBar.class);
        target.expirationSpinner = Utils.castView((View) Utils.findRequiredView(source, R.id.expiration_spinner, "field 'expirationSpinner'"),
                R.id.expiration_spinner, "field 'expirationSpinner'", Spinner.class);
        target.fileLayout = Utils.castView((View) Utils.findRequiredView(source, R.id.file_layout, "field 'fileLayout'"),
                R.id.file_layout, "field 'fileLayout'", FrameLayout.class);
        target.fileHintText = Utils.castView((View) Utils.findRequiredView(source, R.id.file_hint_text, "field 'fileHintText'"),
                R.id.file_hint_text, "field 'fileHintText'", TextView.class);
        target.fileImage = Utils.castView((View) Utils.findRequiredView(source, R.id.file_image, "field 'fileImage'"),
                R.id.file_image, "field 'fileImage'", ImageView.class);
        // fileImageScrim is declared as a plain View, so it needs no cast.
        target.fileImageScrim = (View) Utils.findRequiredView(source, R.id.file_image_scrim, "field 'fileImageScrim'");
        target.fileDescriptionLayout = Utils.castView((View) Utils.findRequiredView(source, R.id.file_description_layout, "field 'fileDescriptionLayout'"),
                R.id.file_description_layout, "field 'fileDescriptionLayout'", FrameLayout.class);
        target.fileNameText = Utils.castView((View) Utils.findRequiredView(source, R.id.file_name_text, "field 'fileNameText'"),
                R.id.file_name_text, "field 'fileNameText'", TextView.class);
        target.fileSizeText = Utils.castView((View) Utils.findRequiredView(source, R.id.file_size_text, "field 'fileSizeText'"),
                R.id.file_size_text, "field 'fileSizeText'", TextView.class);
    }

    @Override
    public void unbind() {
        UploadActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.toolbar = null;
        target.codeEdit = null;
        target.codeProgress = null;
        target.expirationSpinner = null;
        target.fileLayout = null;
        target.fileHintText = null;
        target.fileImage = null;
        target.fileImageScrim = null;
        target.fileDescriptionLayout = null;
        target.fileNameText = null;
        target.fileSizeText = null;
    }
}
