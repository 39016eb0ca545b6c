package com.solsara.box.kunshi.util;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * RecyclerView holder that finds child views by id once and keeps them: the adapter library's holder.
 */
public class ViewHolder extends BaseViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }
}
