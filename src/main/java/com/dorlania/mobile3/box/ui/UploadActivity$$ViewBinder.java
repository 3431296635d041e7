package com.dorlania.mobile3.box.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.dorlania.mobile3.R;

/**
 * Binds every annotated view of UploadActivity by id. Each view is required, so a layout missing
 * any of these ids fails at bind time. The quoted field names are used only in error messages.
 */
@SuppressWarnings("ALL")
public class UploadActivity$$ViewBinder<T extends UploadActivity> implements ViewBinder<T> {
    @Override
    public void bind(final Finder finder, final T target, final Object source) {
        // castView checks the found view against the field's declared type.
        target.toolbar = finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"),
                R.id.toolbar, "field 'toolbar'");
        target.codeEdit = finder.castView((View) finder.findRequiredView(source, R.id.code_edit, "field 'codeEdit'"),
                R.id.code_edit, "field 'codeEdit'");
        target.codeProgress = finder.castView((View) finder.findRequiredView(source, R.id.code_progress, "field 'codeProgress'"),
                R.id.code_progress, "field 'codeProgress'");
        target.expirationSpinner = finder.castView((View) finder.findRequiredView(source, R.id.expiration_spinner, "field 'expirationSpinner'"),
                R.id.expiration_spinner, "field 'expirationSpinner'");
        target.fileLayout = finder.castView((View) finder.findRequiredView(source, R.id.file_layout, "field 'fileLayout'"),
                R.id.file_layout, "field 'fileLayout'");
        target.fileHintText = finder.castView((View) finder.findRequiredView(source, R.id.file_hint_text, "field 'fileHintText'"),
                R.id.file_hint_text, "field 'fileHintText'");
        target.fileImage = finder.castView((View) finder.findRequiredView(source, R.id.file_image, "field 'fileImage'"),
                R.id.file_image, "field 'fileImage'");
        // fileImageScrim is declared as a plain View, so it needs no cast.
        target.fileImageScrim = (View) finder.findRequiredView(source, R.id.file_image_scrim, "field 'fileImageScrim'");
        target.fileDescriptionLayout = finder.castView((View) finder.findRequiredView(source, R.id.file_description_layout, "field 'fileDescriptionLayout'"),
                R.id.file_description_layout, "field 'fileDescriptionLayout'");
        target.fileNameText = finder.castView((View) finder.findRequiredView(source, R.id.file_name_text, "field 'fileNameText'"),
                R.id.file_name_text, "field 'fileNameText'");
        target.fileSizeText = finder.castView((View) finder.findRequiredView(source, R.id.file_size_text, "field 'fileSizeText'"),
                R.id.file_size_text, "field 'fileSizeText'");
    }

    @Override
    public void unbind(final T target) {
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
