/*
 * Connects the rootLin field of a TitleAdapter row holder through ButterKnife: bind looks the view
 * up by id and casts it into the field, and unbind sets the field to null.
 */
package com.solsara.box.kunshi.adpter;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.qitong.ckpbx.R;

public class TitleAdapter$MoreElementSearch$$ViewBinder<T extends TitleAdapter.MoreElementSearch> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the inflated layout has no view with this id.
    view = finder.findRequiredView(source, R.id.rootLin, "field 'rootLin'");
    target.rootLin = finder.castView(view, R.id.rootLin, "field 'rootLin'");
  }

  @Override
  public void unbind(T target) {
    target.rootLin = null;
  }
}
