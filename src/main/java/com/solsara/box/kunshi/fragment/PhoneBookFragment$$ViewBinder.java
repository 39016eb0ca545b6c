/*
 * Copies six views from the inflated phone-book layout into PhoneBookFragment's fields on bind,
 * and sets them all back to null on unbind.
 */
package com.solsara.box.kunshi.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;
import com.qitong.ckpbx.R;

public class PhoneBookFragment$$ViewBinder<T extends PhoneBookFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent, and castView
    // fails when the view has another type, so the layout must hold all six ids with these view
    // types. The recyclerView id is also used by the keypad layout; here it fills mRv.
    view = (View) finder.findRequiredView(source, R.id.recyclerView, "field 'mRv'");
    target.mRv = (RecyclerView) finder.castView(view, R.id.recyclerView, "field 'mRv'");
    view = (View) finder.findRequiredView(source, R.id.indexBar, "field 'mIndexBar'");
    target.mIndexBar = (IndexBar) finder.castView(view, R.id.indexBar, "field 'mIndexBar'");
    view = (View) finder.findRequiredView(source, R.id.tvSideBarHint, "field 'mTvSideBarHint'");
    target.mTvSideBarHint = (TextView) finder.castView(view, R.id.tvSideBarHint, "field 'mTvSideBarHint'");
    view = (View) finder.findRequiredView(source, R.id.phone_book_view, "field 'phoneBookView'");
    target.phoneBookView = (FrameLayout) finder.castView(view, R.id.phone_book_view, "field 'phoneBookView'");
    view = (View) finder.findRequiredView(source, R.id.phone_null_view, "field 'phoneNullView'");
    target.phoneNullView = (RelativeLayout) finder.castView(view, R.id.phone_null_view, "field 'phoneNullView'");
    view = (View) finder.findRequiredView(source, R.id.phone_null_btn, "field 'phoneNullBtn'");
    target.phoneNullBtn = (LinearLayout) finder.castView(view, R.id.phone_null_btn, "field 'phoneNullBtn'");
  }

  @Override
  public void unbind(T target) {
    // Because these fields are cleared, PhoneBookFragment's background load finds mIndexBar null
    // once the view is gone and skips the update.
    target.mRv = null;
    target.mIndexBar = null;
    target.mTvSideBarHint = null;
    target.phoneBookView = null;
    target.phoneNullView = null;
    target.phoneNullBtn = null;
  }
}
