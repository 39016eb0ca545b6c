/*
 * Connects TitleDialog's four view fields to views found by id in the bound source, and sets them
 * back to null on unbind.
 */
package com.solsara.box.kunshi.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.qitong.ckpbx.R;

public class TitleDialog$$ViewBinder<T extends TitleDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing, so the layout must contain all four views;
    // the text names the field in that error.
    view = finder.findRequiredView(source, R.id.dowmView, "field 'dowmView'");
    target.dowmView = view;
    view = finder.findRequiredView(source, R.id.lvMoreElement, "field 'lvMoreElement'");
    // castView converts the found view to the field's declared type, RecyclerView or TextView.
    target.lvMoreElement = finder.castView(view, R.id.lvMoreElement, "field 'lvMoreElement'");
    view = finder.findRequiredView(source, R.id.tvDialogCancel, "field 'tvDialogCancel'");
    target.tvDialogCancel = finder.castView(view, R.id.tvDialogCancel, "field 'tvDialogCancel'");
    view = finder.findRequiredView(source, R.id.tvDialogOk, "field 'tvDialogOk'");
    target.tvDialogOk = finder.castView(view, R.id.tvDialogOk, "field 'tvDialogOk'");
  }

  @Override public void unbind(T target) {
    // Drops the dialog's references to its views after unbinding.
    target.dowmView = null;
    target.lvMoreElement = null;
    target.tvDialogCancel = null;
    target.tvDialogOk = null;
  }
}
