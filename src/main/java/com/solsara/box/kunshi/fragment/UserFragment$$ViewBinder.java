/*
 * Connects UserFragment's layout to its fields and click handler. bind finds seven views in the
 * source by id and stores each in the matching target field. It also gives four rows a click
 * listener that forwards to the target's onViewClicked. unbind clears the same fields, so they
 * point at live views only between the two calls.
 */
package com.solsara.box.kunshi.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qitong.ckpbx.R;

public class UserFragment$$ViewBinder<T extends UserFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that quotes the description string when the id is
    // absent, so every id here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.itemBot, "field 'itemBot'");
    target.itemBot = finder.castView(view, R.id.itemBot, "field 'itemBot'");
    view = finder.findRequiredView(source, R.id.userTv, "field 'userTv'");
    target.userTv = finder.castView(view, R.id.userTv, "field 'userTv'");
    view = finder.findRequiredView(source, R.id.setting_account, "field 'settingAccount' and method 'onViewClicked'");
    target.settingAccount = finder.castView(view, R.id.setting_account, "field 'settingAccount'");
    // The debouncing listener drops rapid repeat taps, so one tap opens one screen. All four rows
    // share onViewClicked, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.setting_system, "field 'settingSystem' and method 'onViewClicked'");
    target.settingSystem = finder.castView(view, R.id.setting_system, "field 'settingSystem'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.setting_exit_loading, "field 'settingExitLoading' and method 'onViewClicked'");
    target.settingExitLoading = finder.castView(view, R.id.setting_exit_loading, "field 'settingExitLoading'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.aboutUs, "field 'aboutUs' and method 'onViewClicked'");
    target.aboutUs = finder.castView(view, R.id.aboutUs, "field 'aboutUs'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.setting_version, "field 'settingVersion'");
    target.settingVersion = finder.castView(view, R.id.setting_version, "field 'settingVersion'");
  }

  @Override
  public void unbind(T target) {
    target.itemBot = null;
    target.userTv = null;
    target.settingAccount = null;
    target.settingSystem = null;
    target.settingExitLoading = null;
    target.aboutUs = null;
    target.settingVersion = null;
  }
}
