/*
 * Wires MainActivity's layout views into its fields and click handler once the layout exists. bind
 * looks up each view by id in source through the Finder and casts it into the matching field of
 * target. For the three top buttons and the three bottom tabs it also installs a listener that
 * passes the clicked view to onViewClicked, where the view's id decides the action. unbind sets
 * the same seventeen fields back to null, so the activity reaches its views through these fields
 * only between the two calls.
 */
package com.solsara.box.kunshi.act;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qitong.ckpbx.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing from the layout, so every field assigned here is
   * non-null once bind returns. The quoted descriptions are used only in that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_close_btn, "field 'mainCloseBtn' and method 'onViewClicked'");
    target.mainCloseBtn = finder.castView(view, R.id.main_close_btn, "field 'mainCloseBtn'");
    // ButterKnife's DebouncingOnClickListener drops a click that arrives before the previous one
    // has been dispatched, so a quick double tap on one of these views reaches onViewClicked once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.main_dile_btn, "field 'mainDileBtn' and method 'onViewClicked'");
    target.mainDileBtn = finder.castView(view, R.id.main_dile_btn, "field 'mainDileBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.main_delete_btn, "field 'mainDeleteBtn' and method 'onViewClicked'");
    target.mainDeleteBtn = finder.castView(view, R.id.main_delete_btn, "field 'mainDeleteBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // From here on, mainBottomDile and most of the views that follow are bound as fields only,
    // with no click listener. The dial-pad keys inside num1 to num4 get their listeners from the
    // activity when it builds them.
    view = finder.findRequiredView(source, R.id.main_bottom_dile, "field 'mainBottomDile'");
    target.mainBottomDile = finder.castView(view, R.id.main_bottom_dile, "field 'mainBottomDile'");
    view = finder.findRequiredView(source, R.id.rbCall, "field 'mRbCall' and method 'onViewClicked'");
    target.mRbCall = finder.castView(view, R.id.rbCall, "field 'mRbCall'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rbMessage, "field 'mRbMessage' and method 'onViewClicked'");
    target.mRbMessage = finder.castView(view, R.id.rbMessage, "field 'mRbMessage'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rbMe, "field 'mRbMe' and method 'onViewClicked'");
    target.mRbMe = finder.castView(view, R.id.rbMe, "field 'mRbMe'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bottomtab_radio, "field 'mBottomtabRadio'");
    target.mBottomtabRadio = finder.castView(view, R.id.bottomtab_radio, "field 'mBottomtabRadio'");
    view = finder.findRequiredView(source, R.id.botbarRel, "field 'botbarRel'");
    target.botbarRel = finder.castView(view, R.id.botbarRel, "field 'botbarRel'");
    view = finder.findRequiredView(source, R.id.numEdit, "field 'numEdit'");
    target.numEdit = finder.castView(view, R.id.numEdit, "field 'numEdit'");
    view = finder.findRequiredView(source, R.id.num1, "field 'num1'");
    target.num1 = finder.castView(view, R.id.num1, "field 'num1'");
    view = finder.findRequiredView(source, R.id.num2, "field 'num2'");
    target.num2 = finder.castView(view, R.id.num2, "field 'num2'");
    view = finder.findRequiredView(source, R.id.num3, "field 'num3'");
    target.num3 = finder.castView(view, R.id.num3, "field 'num3'");
    view = finder.findRequiredView(source, R.id.num4, "field 'num4'");
    target.num4 = finder.castView(view, R.id.num4, "field 'num4'");
    view = finder.findRequiredView(source, R.id.phone_keybord_view, "field 'phoneKeybordView'");
    target.phoneKeybordView = finder.castView(view, R.id.phone_keybord_view, "field 'phoneKeybordView'");
    view = finder.findRequiredView(source, R.id.fragmentContent, "field 'fragmentContent'");
    target.fragmentContent = finder.castView(view, R.id.fragmentContent, "field 'fragmentContent'");
    view = finder.findRequiredView(source, R.id.phoneRel, "field 'phoneRel'");
    target.phoneRel = finder.castView(view, R.id.phoneRel, "field 'phoneRel'");
  }

  /**
   * Clears every field that bind set, in the same order, so the activity keeps no view references
   * afterwards. MainActivity.onDestroy reaches this through ButterKnife.unbind.
   */
  @Override public void unbind(T target) {
    target.mainCloseBtn = null;
    target.mainDileBtn = null;
    target.mainDeleteBtn = null;
    target.mainBottomDile = null;
    target.mRbCall = null;
    target.mRbMessage = null;
    target.mRbMe = null;
    target.mBottomtabRadio = null;
    target.botbarRel = null;
    target.numEdit = null;
    target.num1 = null;
    target.num2 = null;
    target.num3 = null;
    target.num4 = null;
    target.phoneKeybordView = null;
    target.fragmentContent = null;
    target.phoneRel = null;
  }
}
