/*
 * Binds SearchPhoneActivity's list, search field and back button to views found in the layout, and
 * passes back-button clicks to the activity's onClick through a debouncing listener; unbind sets
 * all three fields back to null.
 */
package com.solsara.box.kunshi.act;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qitong.ckpbx.R;

public class SearchPhoneActivity$$ViewBinder<T extends com.solsara.box.kunshi.act.SearchPhoneActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView throw an exception that names the field, so the other
    // bindings never run.
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.soso, "field 'soso'");
    target.soso = finder.castView(view, R.id.soso, "field 'soso'");
    view = finder.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the bound fields are cleared here. The click listener stays attached to the view itself.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.soso = null;
    target.back = null;
  }
}
