package com.solsara.box.kunshi.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qitong.ckpbx.R;
import com.solsara.box.kunshi.utils.DensityUtil;

/**
 * A full-width sheet at the bottom of the screen: one row per added item, then its own cancel
 * row. Call builder() before adding items. An item with a listener closes the sheet after the
 * listener runs; an item without one is only a label.
 */
public class ActionSheetDialog {

    /** Item text size in sp before the item's scale is applied. */
    private static final float ITEM_TEXT_SIZE_SP = 18;

    private final Context context;
    private Dialog dialog;
    private LinearLayout sheetItemsLin;
    private int itemCount;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_action_sheet, null);
        view.setMinimumWidth(DensityUtil.getScreenW());
        sheetItemsLin = (LinearLayout) view.findViewById(R.id.sheetItemsLin);
        TextView sheetCancelTv = (TextView) view.findViewById(R.id.sheetCancelTv);
        sheetCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        return addSheetItem(strItem, color, 1f, 1f, listener);
    }

    /**
     * @param textScale   multiplies the item's text size, e.g. 0.75f for a two-line item
     * @param lineSpacing line spacing multiplier of the item's text
     */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, float textScale, float lineSpacing,
                                          final OnSheetItemClickListener listener) {
        final int which = itemCount++;
        if (which > 0) {
            View divider = new View(context);
            divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
            sheetItemsLin.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }

        TextView textView = new TextView(context);
        textView.setText(strItem);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ITEM_TEXT_SIZE_SP * textScale);
        textView.setLineSpacing(0, lineSpacing);
        textView.setTextColor(color.getColor());
        textView.setMinHeight(DensityUtil.dip2px(50));
        int padding = DensityUtil.dip2px(10);
        textView.setPadding(padding, padding, padding, padding);
        if (listener != null) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(which);
                    dialog.dismiss();
                }
            });
        }
        sheetItemsLin.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void show() {
        dialog.show();
    }

    public interface OnSheetItemClickListener {
        /** @param which the item's position in the sheet, from 0 */
        void onClick(int which);
    }

    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E"), Black("#000000");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }

        int getColor() {
            return Color.parseColor(color);
        }
    }
}
