/*
 * Binds WorkEntity items into rows that show an image resource and a title. It also sets the
 * image's top margin to 15 dp, converted to pixels through DensityUtil.
 */
package com.solsara.box.kunshi.adpter;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solsara.box.kunshi.model.WorkEntity;
import com.solsara.box.kunshi.utils.DensityUtil;
import com.qitong.ckpbx.R;

import java.util.List;

public class WorkAdapter extends BaseQuickAdapter<WorkEntity, BaseViewHolder> {

    public WorkAdapter(List<WorkEntity> list) {
        super(R.layout.item_bot, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkEntity item) {
        int position = helper.getAdapterPosition();
        String title = item.getTitle();
        int rid = item.getRid();
        ImageView iv =helper.getView(R.id.home_imgview);
        // The entity's rid is used directly as a drawable resource id.
        iv.setImageResource(rid);
        helper.setText(R.id.home_textview, title);
        // The cast requires the image's parent to be a LinearLayout; the margin is changed on the
        // params object the view already holds.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.topMargin = DensityUtil.dip2px(15);

    }

}
