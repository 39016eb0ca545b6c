/*
 * An icon-and-label item. init inflates R.layout.item_bot into this layout and caches the image
 * and text views, which the chained setters then fill. setLayoutParams(int) gives the item a
 * weight so several can share a row. setOnclick reports each click with a caller-chosen int.
 */
package com.solsara.box.kunshi.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qitong.ckpbx.R;

public class ItemView extends LinearLayout {
	private ImageView ivIcon;
	private TextView  tvText;

	public ItemView(Context context) {
		super(context);
	}

	public ItemView init() {
		LayoutInflater.from(
				getContext()).inflate(R.layout.item_bot, this, true);
		ivIcon = (ImageView) findViewById(R.id.home_imgview);
		tvText = (TextView) findViewById(R.id.home_textview);
		return this;
	}

	public ItemView init(int drawid, String textContent) {
		init();
		setIcon(drawid);
		setTextContent(textContent);
		return this;
	}

	//图标设置
	public ItemView setIcon(int res) {
		ivIcon.setImageResource(res);
		return this;
	}
	//中间文字设置
	public ItemView setTextContent(String textContent) {
		tvText.setText(textContent);
		return this;
	}

	//设置权重
	public ItemView setLayoutParams(int weight) {
		// This overloads the framework setLayoutParams. It replaces any existing params with a
		// wrap_content size plus the weight, which only acts inside a LinearLayout parent.
		LinearLayout.LayoutParams botLayoutParams =
				new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight);
		setLayoutParams(botLayoutParams);
		return this;
	}
	//设置点击事件
	public ItemView setOnclick(final int clickType, final OnItemClickListener onItemClickListener) {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener the click does nothing.
				if(onItemClickListener !=null){
					onItemClickListener.onItemClick(v,clickType);
				}
			}
		});
		return this;
	}


	public interface OnItemClickListener {
		void onItemClick(View view, int clickType);
	}


	/**
	 * Behaves exactly like init(int, String).
	 */
	public ItemView initMine(int res, String textContent) {
		init(res,textContent);
		return this;
	}

}
