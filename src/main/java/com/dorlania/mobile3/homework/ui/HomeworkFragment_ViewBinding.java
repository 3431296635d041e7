/*
 * Binds HomeworkFragment's floating action buttons and menu, view pager, tab layout, touch-aware
 * linear layout and app bar to views found by id. It extends MainFragment_ViewBinding, so the base
 * binding binds its own fields first and is unbound last. Each lookup is required and fails if the
 * id is missing or the view has another type.
 */
package com.dorlania.mobile3.homework.ui;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.MainFragment_ViewBinding;

public class HomeworkFragment_ViewBinding extends MainFragment_ViewBinding {
  private HomeworkFragment target;

  public HomeworkFragment_ViewBinding(HomeworkFragment target, View source) {
    // The superclass constructor runs first and binds the fields declared on the MainFragment
    // side.
    super(target, source);
    this.target = target;

    target.buttonCapture = Utils.findRequiredViewAsType(source, R.id.take_a_photo, "field 'buttonCapture'", FloatingActionButton.class);
    target.buttonChoose = Utils.findRequiredViewAsType(source, R.id.from_gallery, "field 'buttonChoose'", FloatingActionButton.class);
    target.buttonCreate = Utils.findRequiredViewAsType(source, R.id.create_a_homework, "field 'buttonCreate'", FloatingActionButton.class);
    target.homeworkViewPager = Utils.findRequiredViewAsType(source, R.id.homework_list_pager, "field 'homeworkViewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.homework_tabs, "field 'tabLayout'", TabLayout.class);
    target.menu = Utils.findRequiredViewAsType(source, R.id.entrance, "field 'menu'", FloatingActionMenu.class);
    // TouchableLinearLayout is referenced without an import, so it belongs to this package.
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.homework_linerLayout, "field 'linearLayout'", TouchableLinearLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.homework_appBar, "field 'appBarLayout'", AppBarLayout.class);
  }

  @Override
  public void unbind() {
    HomeworkFragment target = this.target;
    // A second unbind throws before any field or the superclass binding is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonCapture = null;
    target.buttonChoose = null;
    target.buttonCreate = null;
    target.homeworkViewPager = null;
    target.tabLayout = null;
    target.menu = null;
    target.linearLayout = null;
    target.appBarLayout = null;

    // Called after the subclass fields are cleared, so the superclass clears its own fields and
    // its target last.
    super.unbind();
  }
}
