/*
 * Builds a 4x3 dial pad into four rows of a given view and drives an EditText as the number field.
 * initNum finds the field, keeps the soft keyboard from showing and adds twelve keys. Each key
 * click injects a key-down event into the field, then reports the key label to the CallBack as
 * CallType.delCallNum. setNumBer and getNumBerStr tolerate a missing field, but a key click needs
 * initNum to have run first.
 */
package com.solsara.box.kunshi.utils;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsara.box.kunshi.inter.CallBack;
import com.solsara.box.kunshi.inter.CallType;
import com.qitong.ckpbx.R;

import java.lang.reflect.Method;

public class CallPhoneUtil {
    public EditText numEdit;

    CallBack mCallBack;

    public CallPhoneUtil(CallBack cb) {
        mCallBack = cb;
    }

    public void setNumBer(String number) {
        if (numEdit != null)
            numEdit.setText(number);
    }

    /**
     * Returns an empty string before initNum has found the field.
     */
    public String getNumBerStr() {
        return numEdit != null ? numEdit.getText().toString() : "";
    }

    public void initNum(View view, Activity act) {
        numEdit = (EditText) view.findViewById(R.id.numEdit);

        // 禁止编辑框弹出软键盘
        if (Build.VERSION.SDK_INT <= 10) {
            // On API 10 and below, TYPE_NULL stops the field from opening a keyboard.
            numEdit.setInputType(InputType.TYPE_NULL);
        } else {
            act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//切换到隐藏模式
            // setShowSoftInputOnFocus is called through reflection. If lookup or invoke fails, the
            // stack trace is printed and only the window's always-hidden soft-input mode remains.
            try {
                Class<EditText> cls = EditText.class;
                Method method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(numEdit, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each call appends a key to the right of the row, so call order sets the on-screen order.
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
     * @param numLin 容器
     * @param num    数字
     * @param letters 字母
     */
    public void addNumView(LinearLayout numLin, final String num, final String letters, boolean isLine) {

        // Keys are one third of the screen width by dp_50 high. Integer division drops the
        // remainder, so a 1081 px screen gives 360 px keys, the same as 1080.
        final int keyHeight = (int) numLin.getContext().getResources().getDimension(R.dimen.dp_50);

        int keyWidth = DensityUtil.getScreenW() / 3;
        // Inflated with no parent, so its size comes only from the params passed to addView below.
        final View v = LayoutInflater.from(numLin.getContext()).inflate(R.layout.item_num2, null, false);

        v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.c042F36));

        v.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view) {
                // With no callback set, a click does nothing, not even insert the digit.
                if (mCallBack != null) {
                    onPress(num);
                    mCallBack.onCallBack(num, CallType.delCallNum);
                }
            }
        });

        TextView numItem = (TextView) v.findViewById(R.id.numItem);
        final TextView lettersItem = (TextView) v.findViewById(R.id.numItem1);

        numItem.setText(num);
        lettersItem.setText(letters);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(keyWidth, keyHeight);

        numLin.addView(v, params);
    }

    /**
     * Maps a key label to its key code; any other label is ignored.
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
     * simulate key press
     */
    private void keyPressed(int keyCode) {
        // Only a down event is sent, straight to the field's onKeyDown instead of through view
        // dispatch; numEdit must already be set.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        numEdit.onKeyDown(keyCode, event);
    }
}
