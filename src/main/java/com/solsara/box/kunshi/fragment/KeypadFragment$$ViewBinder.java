/*
 * Copies the recyclerView view from the inflated layout into KeypadFragment's field on bind,
 * failing with the quoted field description if it is missing or of another type, and clears the
 * field on unbind.
 */
package com.solsara.box.kunshi.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.qitong.ckpbx.R;

public class KeypadFragment$$ViewBinder<T extends KeypadFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
  }
}
