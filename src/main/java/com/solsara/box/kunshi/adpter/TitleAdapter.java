/*
 * Shows a list of title strings as tappable rows. Each bind builds a fresh ItemListView and places
 * it inside the holder's rootLin container. A tap reports a position to the OnitemClickBack
 * callback. setValue swaps the list without notifying the RecyclerView, so a notify call has to
 * follow it before the change shows.
 */
package com.solsara.box.kunshi.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solsara.box.kunshi.view.ItemListView;
import com.qitong.ckpbx.R;

import java.util.List;

public class TitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    /**
     * Null until setValue is called; getItemCount reports 0 while it is null.
     */
    List<String> mSubData;

    OnitemClickBack mOnitemClickBack;

    public TitleAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MoreElementSearch(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_title, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MoreElementSearch mHolder = (MoreElementSearch) holder;

        // The handler reports the clicked view's tag cast to Integer, not the bind-time position,
        // so a tag that is not an Integer would throw ClassCastException.
        ItemListView titleView = new ItemListView(mHolder.itemView.getContext()).initMine(mSubData.get(position), "", true).setIvRightIcon(R.drawable.right_row).setTextContentColor(R.color.c676767).setTextContentSize(16).showLeftIcon(false).setOnRootClickListener(new ItemListView.OnRootClickListener() {
            @Override
            public void onRootClick(View view) {
                if (mOnitemClickBack != null) {
                    mOnitemClickBack.onClickBack((Integer) view.getTag());
                }
            }
        }, position).setRootPaddingTopBottom(12, 12);
        // Every row except the last gets a one-unit bottom divider; with three rows, positions 0
        // and 1 get 1 and position 2 gets 0.
        if (position < getItemCount() - 1) {
            titleView.setDividerBottomHigiht(1);
        } else {
            titleView.setDividerBottomHigiht(0);
        }
        // A recycled holder still holds the row of its previous position.
        mHolder.rootLin.removeAllViews();
        mHolder.rootLin.addView(titleView);
    }

    @Override
    public int getItemCount() {
        return mSubData == null ? 0 : mSubData.size();
    }

    /**
     * Stores the given list reference and does not notify the adapter.
     */
    public void setValue(List<String> list) {
        mSubData = list;
    }

    /**
     * Its rootLin field is filled by ButterKnife in the constructor, so it is ready before
     * onBindViewHolder uses it.
     */
    public class MoreElementSearch extends RecyclerView.ViewHolder {
        @Bind(R.id.rootLin)
        LinearLayout rootLin;

        public MoreElementSearch(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public OnitemClickBack getmOnitemClickBack() {
        return mOnitemClickBack;
    }

    public void setmOnitemClickBack(OnitemClickBack mOnitemClickBack) {
        this.mOnitemClickBack = mOnitemClickBack;
    }

    /**
     * Receives the value read from the tapped row's tag.
     */
    public interface OnitemClickBack {
        void onClickBack(int position);
    }
}
