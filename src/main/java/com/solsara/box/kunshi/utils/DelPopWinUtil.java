/*
 * Shows a dial-pad popup just above a given view, with a number field and a four-by-three grid of
 * keys. showPop builds the views on its first call through initNum and addNumView, then hides the
 * soft keyboard so only the pad enters digits. When a callback is set, each key tap sends a
 * key-down event into numEdit and reports that key as delCallNum. Text changes in numEdit, and any
 * show that finds text already there, report the whole field as searchPhone.
 */
package com.solsara.box.kunshi.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsara.box.kunshi.inter.CallBack;
import com.solsara.box.kunshi.inter.CallType;
import com.qitong.ckpbx.R;

import java.lang.reflect.Method;

public class DelPopWinUtil {
    /**
     * Receives single keys as delCallNum and the whole field text as searchPhone.
     */
    private CallBack mCallBack;
    /**
     * Null until the first showPop, then reused for every later show.
     */
    public PopupWindow mPopupWindow;
    /**
     * Null until the first showPop inflates the layout, so setNumBer and keyPressed depend on that
     * call having happened.
     */
    public EditText numEdit;

    public DelPopWinUtil(CallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    /**
     * Before the first showPop this does nothing. Afterwards, the new text also reaches the
     * watcher, so the callback gets a searchPhone report.
     */
    public void setNumBer(String number){
        if(numEdit!=null)
            numEdit.setText(number);
    }

    /**
     * Rebuilds nothing on repeat calls, but it re-applies the keyboard suppression and window
     * flags and re-reads the parent's position on every show.
     */
    public PopupWindow showPop(final View parent, Activity activity) {

        // The full screen width is used as the popup width, so the pad spans the screen edge to
        // edge.
        int width = DensityUtil.getScreenW();
        // The popup, its views and the watcher on numEdit are set up only on the first call. Later
        // calls reuse them, so numEdit keeps its number between shows.
        if (mPopupWindow == null) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_delphone, null, false);
            numEdit = (EditText) view.findViewById(R.id.numEdit);
            final ImageView menuIv = (ImageView) view.findViewById(R.id.menuIv);
            final FrameLayout menuFra = (FrameLayout) view.findViewById(R.id.menuFra);
            final ImageView telIv = (ImageView) view.findViewById(R.id.telIv);
            ImageView delIv = (ImageView) view.findViewById(R.id.delIv);

            // The focusable flag given here is overridden to false on every show further down.
            mPopupWindow = new PopupWindow(view,
                    width, DensityUtil.dip2px(241), true);
            // Keys are added before the watcher is attached, so building the pad reports nothing.
            initNum(view);
            numEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    mCallBack.onCallBack(numEdit.getText().toString(), CallType.searchPhone);
                }
            });
        }
        // On API level 10 and below, an input type of TYPE_NULL keeps the keyboard away. Newer
        // levels hide it for the activity window and turn off showing on focus through reflection.
        // If the method is not found, the exception is only printed and the keyboard may still
        // appear.
        if (Build.VERSION.SDK_INT <= 10) {
            numEdit.setInputType(InputType.TYPE_NULL);
        } else {
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(numEdit, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Sets a fully transparent background, so only the inflated layout is drawn.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.setAnimationStyle(R.style.Animation);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setTouchable(true);

        // Centres the popup horizontally on the parent, with its bottom edge at the parent's top.
        // For example, a parent at (0, 1500) and 1080 wide, with a 1080 by 723 popup, gives x = 0
        // + 540 - 540 = 0 and y = 1500 - 723 = 777.
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + parent.getWidth() / 2 - mPopupWindow.getWidth() / 2, location[1] - mPopupWindow.getHeight());
        // The watcher reports only changes, so text kept from an earlier show is sent again here
        // to refresh the search.
        if (!TextUtils.isEmpty(numEdit.getText())) {
            mCallBack.onCallBack(numEdit.getText().toString(), CallType.searchPhone);
        }
        return mPopupWindow;
    }

    /**
     * Fills four rows of three keys, each with its letter caption. The third key of each row gets
     * no divider, so dividers sit only between keys.
     */
    public void initNum(View view) {
        LinearLayout num1 = (LinearLayout) view.findViewById(R.id.num1);
        addNumView(num1, "1", "", true);
        addNumView(num1, "2", "ABC", true);
        addNumView(num1, "3", "DEF", false);

        LinearLayout num2 = (LinearLayout) view.findViewById(R.id.num2);
        addNumView(num2, "4", "GHI", true);
        addNumView(num2, "5", "JKL", true);
        addNumView(num2, "6", "MNO", false);

        LinearLayout num3 = (LinearLayout) view.findViewById(R.id.num3);
        addNumView(num3, "7", "PQRS", true);
        addNumView(num3, "8", "TUV", true);
        addNumView(num3, "9", "WXYZ", false);

        LinearLayout num4 = (LinearLayout) view.findViewById(R.id.num4);
        addNumView(num4, "*", ",", true);
        addNumView(num4, "0", "+", true);
        addNumView(num4, "#", "", false);
    }

    /**
     * Each key is (screen width - 2 x dp_02) / 3 wide, using integer division, and dp_60 high. If
     * dp_02 resolves to 2 px on a 1080 px screen, each key is 1076 / 3 = 358 px wide. With two 1
     * px dividers, a row is 1076 px.
     */
    public void addNumView(LinearLayout numLin, final String num, String letters, boolean isLine) {
        int height = (int) numLin.getContext().getResources().getDimension(R.dimen.dp_60);
        int lineWidth = 1;
        int width = (int) (DensityUtil.getScreenW() - 2.0F * numLin.getContext().getResources().getDimension(R.dimen.dp_02)) / 3;
        View view = LayoutInflater.from(numLin.getContext()).inflate(R.layout.item_num, null, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no callback set, a tap neither types nor reports.
                if (mCallBack != null) {
                    onPress(num);
                    mCallBack.onCallBack(num, CallType.delCallNum);
                }
            }
        });
        TextView numItem = (TextView) view.findViewById(R.id.numItem);
        TextView lettersItem = (TextView) view.findViewById(R.id.numItem1);
        numItem.setText(num);
        lettersItem.setText(letters);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        numLin.addView(view, params);
        if (isLine) {
            View line = LayoutInflater.from(numLin.getContext()).inflate(R.layout.item_line, null, false);
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(lineWidth, height);
            numLin.addView(line, lineParams);
        }
    }

    /**
     * Maps a key label to its key code. Any label other than the twelve pad labels is ignored.
     */
    void onPress(String key) {
        if (key.equalsIgnoreCase("1")) {
            keyPressed(KeyEvent.KEYCODE_1);
        } else if (key.equalsIgnoreCase("2")) {
            keyPressed(KeyEvent.KEYCODE_2);
        } else if (key.equalsIgnoreCase("3")) {
            keyPressed(KeyEvent.KEYCODE_3);
        } else if (key.equalsIgnoreCase("4")) {
            keyPressed(KeyEvent.KEYCODE_4);
        } else if (key.equalsIgnoreCase("5")) {
            keyPressed(KeyEvent.KEYCODE_5);
        } else if (key.equalsIgnoreCase("6")) {
            keyPressed(KeyEvent.KEYCODE_6);
        } else if (key.equalsIgnoreCase("7")) {
            keyPressed(KeyEvent.KEYCODE_7);
        } else if (key.equalsIgnoreCase("8")) {
            keyPressed(KeyEvent.KEYCODE_8);
        } else if (key.equalsIgnoreCase("9")) {
            keyPressed(KeyEvent.KEYCODE_9);
        } else if (key.equalsIgnoreCase("0")) {
            keyPressed(KeyEvent.KEYCODE_0);
        } else if (key.equalsIgnoreCase("*")) {
            keyPressed(KeyEvent.KEYCODE_STAR);
        } else if (key.equalsIgnoreCase("#")) {
            keyPressed(KeyEvent.KEYCODE_POUND);
        }
    }

    /**
     * 模拟按键
     */
    public void keyPressed(final int keyCode) {
        // Sends only a down event, with no matching up event. numEdit must already exist, which
        // holds once showPop has run.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        numEdit.onKeyDown(keyCode, event);
    }

}
