/*
 * Binds LoginActivity's three view fields to views found in the layout and passes clicks on the
 * login button to the activity's onClick through a debouncing listener; unbind sets the same three
 * fields back to null.
 */
package com.solsara.box.kunshi.act;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qitong.ckpbx.R;

public class LoginActivity$$ViewBinder<T extends com.solsara.box.kunshi.act.LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception that names the field when the id is missing, so binding
    // stops at the first absent view.
    view = finder.findRequiredView(source, R.id.loginLin, "field 'loginLin'");
    target.loginLin = finder.castView(view, R.id.loginLin, "field 'loginLin'");
    view = finder.findRequiredView(source, R.id.bottunShapeView, "field 'bottunShapeView' and method 'onClick'");
    target.bottunShapeView = finder.castView(view, R.id.bottunShapeView, "field 'bottunShapeView'");
    // The debouncing listener filters rapid repeat taps, so a fast double tap does not start two
    // login attempts.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.loginHelpTv, "field 'loginHelpTv'");
    target.loginHelpTv = finder.castView(view, R.id.loginHelpTv, "field 'loginHelpTv'");
  }

  /**
   * After this the activity keeps no references to the views it was bound to.
   */
  @Override public void unbind(T target) {
    target.loginLin = null;
    target.bottunShapeView = null;
    target.loginHelpTv = null;
  }
}
