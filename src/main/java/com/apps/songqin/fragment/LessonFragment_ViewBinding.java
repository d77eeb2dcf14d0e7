/*
 * Connects LessonFragment's annotated view fields to views looked up by id in the inflated layout,
 * and clears them again. The constructor fills all seven fields from the source view. unbind sets
 * them to null and drops its reference to the fragment, so it works only once per binding.
 */
package com.apps.songqin.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.apps.songqin.R;
import com.yyydjk.library.DropDownMenu;

import info.hoang8f.android.segmented.SegmentedGroup;

public class LessonFragment_ViewBinding implements Unbinder {
  private LessonFragment target;

  @UiThread
  public LessonFragment_ViewBinding(LessonFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the id is missing from the layout or the view has
    // a different type.
    target.jiaoshizige = Utils.findRequiredViewAsType(source, R.id.jiaoshizige, "field 'jiaoshizige'", RadioButton.class);
    target.jiaoshizhaipin = Utils.findRequiredViewAsType(source, R.id.jiaoshizhaipin, "field 'jiaoshizhaipin'", RadioButton.class);
    target.dianzi = Utils.findRequiredViewAsType(source, R.id.dianzi, "field 'dianzi'", RadioButton.class);
    target.segmented2 = Utils.findRequiredViewAsType(source, R.id.segmented2, "field 'segmented2'", SegmentedGroup.class);
    target.dropDownMenu = Utils.findRequiredViewAsType(source, R.id.dropDownMenu, "field 'dropDownMenu'", DropDownMenu.class);
    target.wodekecheng = Utils.findRequiredViewAsType(source, R.id.wodekecheng, "field 'wodekecheng'", ImageView.class);
    target.tops = Utils.findRequiredViewAsType(source, R.id.tops, "field 'tops'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LessonFragment target = this.target;
    // Clearing target before the fields makes any second call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.jiaoshizige = null;
    target.jiaoshizhaipin = null;
    target.dianzi = null;
    target.segmented2 = null;
    target.dropDownMenu = null;
    target.wodekecheng = null;
    target.tops = null;
  }
}
