/*
 * Binds the eleven view fields of CreateHomeworkActivity to their layout views by id and nulls
 * them again on unbind. Each lookup goes through Utils.findRequiredViewAsType, so the layout must
 * contain every id with a view of the expected type. The binding keeps its target only until
 * unbind, and a second unbind throws.
 */
package com.dorlania.mobile3.homework.ui;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class CreateHomeworkActivity_ViewBinding implements Unbinder {
  private CreateHomeworkActivity target;

  /**
   * All lookups run in the constructor, so every field is set as soon as the binding is created.
   */
  public CreateHomeworkActivity_ViewBinding(CreateHomeworkActivity target, View source) {
    this.target = target;

    // Throws with the quoted field description if the id is absent or the view has another type,
    // rather than leaving the field null.
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.homework_button_cancel, "field 'cancelButton'", AppCompatImageButton.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.homework_button_done, "field 'saveButton'", AppCompatImageButton.class);
    target.subjectButton = Utils.findRequiredViewAsType(source, R.id.homework_course_name, "field 'subjectButton'", AppCompatButton.class);
    target.contentText = Utils.findRequiredViewAsType(source, R.id.content_text, "field 'contentText'", EditText.class);
    target.DDLdateButton = Utils.findRequiredViewAsType(source, R.id.homework_ddl, "field 'DDLdateButton'", AppCompatButton.class);
    target.DDLtimeButton = Utils.findRequiredViewAsType(source, R.id.homework_ddl_time, "field 'DDLtimeButton'", AppCompatButton.class);
    target.addList = Utils.findRequiredViewAsType(source, R.id.homework_addpic_recyclerview, "field 'addList'", RecyclerView.class);
    target.timeZoneButton = Utils.findRequiredViewAsType(source, R.id.homework_timezone, "field 'timeZoneButton'", AppCompatButton.class);
    target.remindSetButton = Utils.findRequiredViewAsType(source, R.id.homework_reminding, "field 'remindSetButton'", AppCompatButton.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.create_homework_rootView, "field 'rootView'", LinearLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.homework_create_title, "field 'title'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    CreateHomeworkActivity target = this.target;
    // A null target means unbind already ran once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so any later call fails the check
    // above.
    this.target = null;

    target.cancelButton = null;
    target.saveButton = null;
    target.subjectButton = null;
    target.contentText = null;
    target.DDLdateButton = null;
    target.DDLtimeButton = null;
    target.addList = null;
    target.timeZoneButton = null;
    target.remindSetButton = null;
    target.rootView = null;
    target.title = null;
  }
}
