package com.solsara.box.kunshi.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsara.box.kunshi.model.PhoneBookEntity;
import com.qitong.ckpbx.R;

import java.util.List;

/**
 * Contact list: one row per contact showing its name. A row tap hands the contact to the
 * PhoneCallBack. The list may be shared with the index bar, which sorts it in place, so the
 * adapter keeps the caller's list rather than a copy.
 */
public class PhoneBookAdapter extends RecyclerView.Adapter<PhoneBookAdapter.PhoneBookHolder> {

    private final LayoutInflater mInflater;
    private List<PhoneBookEntity> mDatas;
    private final PhoneCallBack mPhoneCallBack;

    public PhoneBookAdapter(Context context, List<PhoneBookEntity> datas, PhoneCallBack phoneCallBack) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
        mPhoneCallBack = phoneCallBack;
    }

    /**
     * Replaces the list. The caller refreshes the view, e.g. through the wrapping adapter.
     */
    public PhoneBookAdapter setDatas(List<PhoneBookEntity> datas) {
        mDatas = datas;
        return this;
    }

    @Override
    public PhoneBookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhoneBookHolder(mInflater.inflate(R.layout.item_phone_book, parent, false));
    }

    @Override
    public void onBindViewHolder(PhoneBookHolder holder, int position) {
        final PhoneBookEntity item = mDatas.get(position);
        holder.tvName.setText(item.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhoneCallBack.onCallBack(item);
            }
        });
    }

    /**
     * The list is null until contacts are loaded, e.g. after a push started the app.
     */
    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public interface PhoneCallBack {
        void onCallBack(PhoneBookEntity item);
    }

    public static class PhoneBookHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        PhoneBookHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
        }
    }
}
