/*
 * Binds no views or click handlers to DelPhoneDialog and clears nothing on unbind, so ButterKnife
 * binding on that dialog has no effect.
 */
package com.solsara.box.kunshi.dialog;

import butterknife.ButterKnife;

public class DelPhoneDialog$$ViewBinder<T extends DelPhoneDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
  }

  @Override public void unbind(T target) {
  }
}
