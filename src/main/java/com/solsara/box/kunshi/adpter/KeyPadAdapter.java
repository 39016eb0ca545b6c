/*
 * Binds phone book entries into dial-pad list rows in one of two modes chosen by the type field.
 * Mode 0 shows call-log rows: a display name with a count of grouped calls, a direction icon and a
 * relative time. Any other mode shows search hits, with the matched part of the name or number
 * coloured. In both modes a tap posts a callPhone event with the row's number on the default
 * EventBus. A long press reaches the registered listener only in mode 0. Call setType before the
 * rows are bound so they render in the intended mode.
 */
package com.solsara.box.kunshi.adpter;

import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solsara.box.kunshi.bean.EventType;
import com.solsara.box.kunshi.db.PhoneEntity;
import com.solsara.box.kunshi.db.helper.DbPhoneHelper;
import com.solsara.box.kunshi.inter.CallType;
import com.solsara.box.kunshi.inter.PhoneType;
import com.solsara.box.kunshi.model.PhoneBookEntity;
import com.solsara.box.kunshi.util.PhoneUtils;
import com.solsara.box.kunshi.utils.RelativeDateFormat;
import com.qitong.ckpbx.R;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class KeyPadAdapter extends BaseQuickAdapter<PhoneBookEntity, BaseViewHolder> {


    /**
     * Called only for long presses in mode 0; when null, long presses are still consumed but do
     * nothing.
     */
    private RootLongClickListener rootLongClickListener;

    public void setRootLongClickListener(RootLongClickListener rootLongClickListener) {
        this.rootLongClickListener = rootLongClickListener;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 0 selects call-log rendering and any other value selects search-result rendering; an int
     * field starts at 0, so call-log is the default.
     */
    private int type;

    public KeyPadAdapter() {
        super(R.layout.item_call_phone);
    }


    @Override
    protected void convert(BaseViewHolder helper, PhoneBookEntity item) {
        // Captured at bind time and handed to the long-click listener, so it is the position the
        // row had when it was last bound.
        int position = helper.getAdapterPosition();
        ImageView imageView = helper.getView(R.id.callPhoneIv);
        String label;
        TextView phoneStatusTv = helper.getView(R.id.callPhoneStatusTv);
        TextView callPhoneTv = helper.getView(R.id.callPhoneTv);
        String timeStr;
        String dialNum;
        if (type == 0) {
            PhoneEntity phoneEntity = item.getmPhoneEntity();
            // Only the size of this list is used, to append a count to the label.
            List<PhoneEntity> mPhoneEntities = DbPhoneHelper.getInstance().loadAllGroupByOrderTime(phoneEntity);
            label = phoneEntity.getUserName();
            // Name fallback: stored name, then a lookup through PhoneUtils, then the raw number; a
            // found name is written back into the entity, so later binds of the same object skip
            // the lookup.
            if (TextUtils.isEmpty(label)) {
                PhoneEntity named = PhoneUtils.findPhoneName(phoneEntity);
                if (named != null) {
                    label = named.getUserName();
                    phoneEntity.setUserName(label);
                }
            }
            if (TextUtils.isEmpty(label)) {
                label = phoneEntity.getPhoneNum();
            }
            // For example, three grouped entries for "Alice" give "Alice(3)", while a single entry
            // gets no suffix.
            if (mPhoneEntities != null && mPhoneEntities.size() > 1) {
                label += "(" + mPhoneEntities.size() + ")";
            }
            // The "0" prefix turns an empty create time into "0", which parses to 0; "12345"
            // becomes "012345", which still parses to 12345.
            long time = Long.valueOf("0" + phoneEntity.getCreateTime());
            Date dt = new Date(time);
            // Set back to visible because search mode hides this same view, and a holder can be
            // recycled between the modes.
            imageView.setVisibility(View.VISIBLE);
            // The icon is picked by a case-insensitive comparison of the stored type string with
            // the PhoneType constant names.
            if (phoneEntity.getType().equalsIgnoreCase(PhoneType.InCall.name())) {
                imageView.setImageResource(R.drawable.call_in);
            } else if (phoneEntity.getType().equalsIgnoreCase(PhoneType.InCall.name())) {
                imageView.setImageResource(R.drawable.call_in);
            } else if (phoneEntity.getType().equalsIgnoreCase(PhoneType.CallOut.name())) {
                imageView.setImageResource(R.drawable.call_out);
            } else if (phoneEntity.getType().equalsIgnoreCase(PhoneType.CallOut.name())) {
                imageView.setImageResource(R.drawable.call_out);
            }

            timeStr = RelativeDateFormat.format(dt);
            dialNum = phoneEntity.getPhoneNum();
            phoneStatusTv.setText(timeStr);
            callPhoneTv.setText(label);
        } else {
            label = item.getName();
            // The coloured range runs from the start to the end name position, with both ends
            // exclusive; the positions must lie within the label, or setSpan throws.
            if (item.isNameMatchMark()) {
                SpannableString spanName = new SpannableString(label);
                // 设置字体颜色
                spanName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(phoneStatusTv.getContext(), R.color.c037bff)), item.getStartNameSearchPos(), item.getEndNameSearchPos(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                callPhoneTv.setText(spanName);
            } else {
                callPhoneTv.setText(label);
            }

            // In search mode the status line shows the number instead of a time.
            timeStr = item.getPhone();
            dialNum = item.getPhone();
            imageView.setVisibility(View.GONE);
            if (item.isNumMatchMark()) {
                SpannableString span = new SpannableString(timeStr);
                // 设置字体颜色
                span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(phoneStatusTv.getContext(), R.color.c037bff)), item.getStartSearchPos(), item.getEndSearchPos(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                phoneStatusTv.setText(span);
            } else {
                phoneStatusTv.setText(timeStr);
            }
        }
        // An effectively final copy is needed so the anonymous listener can capture it.
        String finalDialNum = dialNum;
        // Listeners are reassigned on every bind, so a recycled row dials its current number and
        // not the previous one.
        helper.getView(R.id.ll_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventType(CallType.callPhone, finalDialNum));
            }
        });
        helper.getView(R.id.ll_root).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (type == 0) {
                    if (rootLongClickListener != null) {
                        rootLongClickListener.onRootLongClick(position);
                    }
                }
                // Returning true consumes the long press in both modes, so the click listener does
                // not also fire.
                return true;
            }
        });

    }

    public interface RootLongClickListener {
        void onRootLongClick(int position);
    }
}
