/*
 * Binds the view with id loginLin into AboutUsActivity.loginLin when ButterKnife.bind runs, with
 * findRequiredView failing if that view is absent from the layout, and sets the field back to null
 * on unbind.
 */
package com.solsara.box.kunshi.act;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.qitong.ckpbx.R;

public class AboutUsActivity$$ViewBinder<T extends AboutUsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loginLin, "field 'loginLin'");
    target.loginLin = finder.castView(view, R.id.loginLin, "field 'loginLin'");
  }

  @Override public void unbind(T target) {
    target.loginLin = null;
  }
}
