/*
 * Binds the setting screen's layout container and save button to the activity's fields, and sends
 * clicks on the button to the activity's onClick. The unbind method clears both fields.
 */
package com.solsara.box.kunshi.act;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qitong.ckpbx.R;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settingLin, "field 'settingLin'");
    target.settingLin = finder.castView(view, R.id.settingLin, "field 'settingLin'");
    view = finder.findRequiredView(source, R.id.buttonSetting, "field 'buttonSetting' and method 'onClick'");
    target.buttonSetting = finder.castView(view, R.id.buttonSetting, "field 'buttonSetting'");
    // The debouncing listener drops a tap that comes right after the one before it, so one press
    // does not start two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.settingLin = null;
    target.buttonSetting = null;
  }
}
