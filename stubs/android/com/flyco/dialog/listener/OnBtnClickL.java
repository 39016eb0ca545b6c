// Stand-in for FlycoDialog (com.flyco.dialog.listener.OnBtnClickL): a small working replacement of
// the called members only.
package com.flyco.dialog.listener;

/**
 * Click on one of a dialog's buttons.
 */
public interface OnBtnClickL {
    void onBtnClick();
}
