// Stand-in for SuspensionIndexBar (com.mcxtzhang.indexlib.suspension.SuspensionDecoration):
// a small working replacement of the called members only.
package com.mcxtzhang.indexlib.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

/**
 * Draws a grey title strip with the tag above the first item of each tag group, and keeps the
 * current group's strip stuck to the top of the list (pushed up by the next one). Adapter
 * positions are shifted by the header count to index the data list.
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {
    private static final int COLOR_TITLE_BG = Color.parseColor("#FFDFDFDF");
    private static final int COLOR_TITLE_FONT = Color.parseColor("#FF999999");

    private List<? extends ISuspensionInterface> mDatas;
    private final Paint mPaint = new Paint();
    private final Rect mBounds = new Rect();
    private final int mTitleHeight;
    private int mHeaderViewCount;

    public SuspensionDecoration(Context context, List<? extends ISuspensionInterface> datas) {
        mDatas = datas;
        mTitleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                context.getResources().getDisplayMetrics());
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
    }

    public SuspensionDecoration setmDatas(List<? extends ISuspensionInterface> mDatas) {
        this.mDatas = mDatas;
        return this;
    }

    public SuspensionDecoration setHeaderViewCount(int headerViewCount) {
        this.mHeaderViewCount = headerViewCount;
        return this;
    }

    /**
     * True when the data item at this index starts a new tag group.
     */
    private boolean isGroupStart(int position) {
        if (mDatas == null || position < 0 || position >= mDatas.size()) {
            return false;
        }
        ISuspensionInterface item = mDatas.get(position);
        if (!item.isShowSuspension()) {
            return false;
        }
        if (position == 0) {
            return true;
        }
        String tag = item.getSuspensionTag();
        return tag != null && !tag.equals(mDatas.get(position - 1).getSuspensionTag());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = params.getViewLayoutPosition() - mHeaderViewCount;
        if (isGroupStart(position)) {
            outRect.set(0, mTitleHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition() - mHeaderViewCount;
            if (isGroupStart(position)) {
                int bottom = child.getTop() - params.topMargin;
                drawTitle(c, left, right, bottom - mTitleHeight, child.getPaddingLeft(), mDatas.get(position).getSuspensionTag());
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDatas == null || !(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int adapterPos = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        int pos = adapterPos - mHeaderViewCount;
        if (pos < 0 || pos >= mDatas.size() || !mDatas.get(pos).isShowSuspension()) {
            return;
        }
        RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(adapterPos);
        if (holder == null) {
            return;
        }
        View child = holder.itemView;
        String tag = mDatas.get(pos).getSuspensionTag();
        boolean translated = false;
        // When the next group starts right below, its strip pushes this one up.
        if (pos + 1 < mDatas.size() && tag != null && !tag.equals(mDatas.get(pos + 1).getSuspensionTag())
                && child.getHeight() + child.getTop() < mTitleHeight) {
            c.save();
            translated = true;
            c.translate(0, child.getHeight() + child.getTop() - mTitleHeight);
        }
        drawTitle(c, parent.getPaddingLeft(), parent.getWidth() - parent.getPaddingRight(),
                parent.getPaddingTop(), child.getPaddingLeft(), tag);
        if (translated) {
            c.restore();
        }
    }

    private void drawTitle(Canvas c, int left, int right, int top, int textLeft, String tag) {
        mPaint.setColor(COLOR_TITLE_BG);
        c.drawRect(left, top, right, top + mTitleHeight, mPaint);
        // A null tag leaves a bare grey strip in this stub, whereas the library reads the tag's
        // length to measure its text bounds and so fails on a null tag.
        if (tag == null) {
            return;
        }
        mPaint.setColor(COLOR_TITLE_FONT);
        mPaint.getTextBounds(tag, 0, tag.length(), mBounds);
        // Text lines up with the row's own left padding, or half a strip in from the edge.
        int x = left + (textLeft > 0 ? textLeft : mTitleHeight / 2);
        c.drawText(tag, x, top + mTitleHeight / 2 + mBounds.height() / 2, mPaint);
    }
}
