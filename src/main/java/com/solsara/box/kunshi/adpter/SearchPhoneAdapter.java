/*
 * Renders search results and colours the matched substring in the number when the search type is
 * 2, or in the name otherwise. A tap opens an action sheet that cannot be dismissed by a back
 * press or an outside touch. Its second item starts CallingPhoneActivity with the number. The list
 * is supplied through the constructor.
 */
package com.solsara.box.kunshi.adpter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solsara.box.kunshi.act.CallingPhoneActivity;
import com.solsara.box.kunshi.inter.CallType;
import com.solsara.box.kunshi.model.PhoneBookEntity;
import com.solsara.box.kunshi.utils.LogcatHelper;
import com.solsara.box.kunshi.view.ActionSheetDialog;
import com.solsara.box.kunshi.view.ActionSheetDialog.SheetItemColor;
import com.qitong.ckpbx.R;

import java.util.List;

public class SearchPhoneAdapter extends BaseQuickAdapter<PhoneBookEntity, BaseViewHolder> {

    public SearchPhoneAdapter(List<PhoneBookEntity> list) {
        super(R.layout.item_search_phone, list);
    }


    @Override
    protected void convert(BaseViewHolder helper, PhoneBookEntity item) {
        int position = helper.getAdapterPosition();
        TextView phoneTv = helper.getView(R.id.phoneTv);
        TextView nameTv = helper.getView(R.id.nameTv);
        // A search type of 2 marks a match in the number; every other value is treated as a match
        // in the name.
        if (item.getSearchType() == 2) {
            // If the stored positions fall outside the text, setSpan throws, and the catch falls
            // back to the text without colour.
            try {
                SpannableString span = new SpannableString(item.getPhone());
                span.setSpan(new ForegroundColorSpan(phoneTv.getContext().getResources().getColor(R.color.c037bff)), item.getStartSearchPos(), item.getEndSearchPos(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                phoneTv.setText(span);
            } catch (Exception e) {
                phoneTv.setText(item.getPhone());
            }
            nameTv.setText(item.getName());
            // Both branches set the number visible, so a recycled holder always shows it.
            phoneTv.setVisibility(View.VISIBLE);
        } else {
            try {
                SpannableString span = new SpannableString(item.getName());
                span.setSpan(new ForegroundColorSpan(phoneTv.getContext().getResources().getColor(R.color.c037bff)), item.getStartSearchPos(), item.getEndSearchPos(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameTv.setText(span);
            } catch (Exception e) {
                nameTv.setText(item.getName());
            }
            phoneTv.setText(item.getPhone());
            phoneTv.setVisibility(View.VISIBLE);
        }
        helper.getView(R.id.ll_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is captured per bind, so the dialog always shows the number of the row
                // that was tapped.
                showDialog(v.getContext(), item.getPhone());
            }
        });
    }

    /**
     * Builds the confirmation sheet: the first item only shows the prompt and number, because its
     * listener is null, and the second item places the call.
     */
    void showDialog(Context context, String phone) {
        ActionSheetDialog mActionSheetDialog = new ActionSheetDialog(context).builder();
        // 拔打电话 确定对话框
        mActionSheetDialog.setCancelable(false).setCanceledOnTouchOutside(false);
        mActionSheetDialog.addSheetItem("拔打电话 \n " + phone,
                SheetItemColor.Black, 0.75f, 1.5f, null);
        mActionSheetDialog.addSheetItem("拔打",
                SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        LogcatHelper.e("APPLICATION_KS", "---------------goto-CallingPhoneActivity--------6---------------");
                        // The extras carry the number under "tel", the callPhone constant name
                        // under "type", and 1 under "TAG".
                        Bundle bundle = new Bundle();
                        bundle.putString("tel", phone);
                        bundle.putString("type", CallType.callPhone.name());
                        bundle.putInt("TAG", 1);
                        Intent it = new Intent(context, CallingPhoneActivity.class);
                        // With REORDER_TO_FRONT, an instance of CallingPhoneActivity already in
                        // the task is brought to the front instead of a new one being created.
                        it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        if (bundle != null) {
                            it.putExtras(bundle);
                        }
                        context.startActivity(it);
                    }
                });

        mActionSheetDialog.show();
    }
}
