/*
 * A settings-style row built in code. init() inflates R.layout.item_list into this LinearLayout
 * and caches its child views, and the setters then configure those views and return this for
 * chaining. The row has top and bottom dividers, a left icon, middle text (a TextView plus a
 * read-only EditText copy), an editable field shown by showEdContent, right text, a right icon
 * used as an arrow or a password toggle, and a container for extra right-side views. One of the
 * init overloads must run before most setters, because the view fields stay null until then.
 * Clicks are reported through the nested interfaces, together with an int tag.
 */
package com.solsara.box.kunshi.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsara.box.kunshi.utils.DensityUtil;
import com.qitong.ckpbx.R;

public class ItemListView extends LinearLayout {
	private LinearLayout llRoot;
    private LinearLayout linContent;

    private View dividerTop;
	private View dividerBottom;

	private ImageView ivLeftIcon;
	private ImageView ivRightIcon;


	private TextView tvTextContent;
	private TextView tvRightText;
    private EditText tvContent;
    private EditText edContent;
	/**
	 * Set by setArrowPwdType: 1 goes with ic_pwd_visible and 2 with ic_pwd_invisible. It starts at
	 * 1 whatever icon the layout shows.
	 */
	private int ivRightIconType = 1;
    /**
     * Public so callers can reach the custom right-side container directly; addRihgtLin adds views
     * into it.
     */
    public LinearLayout llRightUser;

	/**
	 * Only calls super; no child views exist until init runs.
	 */
	public ItemListView(Context context) {
		super(context);
	}

	public ItemListView init() {
		LayoutInflater.from(
				getContext()).inflate(R.layout.item_list, this, true);
		// The lookups search this view's subtree, so they must come after the inflate above.
		llRoot= (LinearLayout) findViewById(R.id.ll_root);
        linContent= (LinearLayout) findViewById(R.id.lin_content);
		tvContent = (EditText) findViewById(R.id.tv_content);
        // TYPE_NULL makes this field non-editable; it only mirrors the middle text set by
        // setTextContent.
        tvContent.setInputType(EditorInfo.TYPE_NULL);

        edContent = (EditText) findViewById(R.id.ed_content);
		llRightUser= (LinearLayout) findViewById(R.id.lin_right_user);
		dividerTop=findViewById(R.id.divider_top);
		dividerBottom=findViewById(R.id.divider_bottom);
		ivLeftIcon=(ImageView)findViewById(R.id.iv_left_icon);
		ivRightIcon=(ImageView)findViewById(R.id.iv_right_icon);
		tvTextContent=(TextView)findViewById(R.id.tv_text_content);
		tvRightText=(TextView)findViewById(R.id.tv_right_text);

		return this;
	}

    /**
     * Text-only row: bottom divider only, no left icon, right text cleared. The arrow keeps
     * whatever visibility the layout gives it.
     */
    public ItemListView init(String textContent) {
        init();
        showDivider(false, true);
        setTextContent(textContent);
        setRightText("");
        showLeftIcon(false);
        return this;
    }

    /*带编辑的视图*/
    public ItemListView showEdContent() {
        // A row already built keeps its views; inflating again would add a second row.
        if (llRoot == null)
            init();
        // linContent holds the editable field; the plain text view is hidden so only one middle
        // element shows.
        linContent.setVisibility(VISIBLE);
        tvTextContent.setVisibility(GONE);
		return this;
	}
    public String getEdContent(){
		// Returns "" rather than null when the field is empty.
		return TextUtils.isEmpty(edContent.getText()) ? "":edContent.getText().toString();
	}

	public ItemListView setEdContent(String content) {
		 showEdContent() ;
		edContent.setText(content);
		return this;
	}

	//输入框密码设置
	public ItemListView setEdPassWord(boolean isPassword) {
		showEdContent();
		if(isPassword){
			// After the input type changes, the cursor is placed after the last character.
			edContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			Editable etable = edContent.getText();
			Selection.setSelection(etable, etable.length());
		}else{
			// This variation shows the characters in plain text instead of masking them.
			edContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			Editable etable = edContent.getText();
			Selection.setSelection(etable, etable.length());
		}
		edContent.invalidate();
		return this;
	}

	/**
	 * Icon row: bottom divider, left icon, text, empty right text and a visible arrow.
	 */
	public ItemListView init(int iconRes, String textContent) {
		init();
		showDivider(false, true);
		setLeftIcon(iconRes);
		setTextContent(textContent);
        setRightText("");
        showArrow(true);
		return this;
	}

	/**
	 * Builds the text-only row first, then overrides the right text and arrow visibility it set.
	 */
	public ItemListView initMine( String textContent, String textRight,boolean isArrow) {
		init(textContent);
        setRightText( textRight);
        showArrow(isArrow);
		return this;
	}
	public ItemListView initMine(int iconRes, String textContent, String textRight,boolean isArrow) {
		init(iconRes,textContent);
		 setRightText( textRight);
        showArrow(isArrow);
		return this;
	}
	/**
	 * The SpannableStringBuilder overload keeps the caller's styling spans in the right text.
	 */
	public ItemListView initMine(int iconRes, String textContent, SpannableStringBuilder textRight,boolean isArrow) {
		init(iconRes,textContent);
		setRightText( textRight);
        showArrow(isArrow);
		return this;
	}

	//root布局设置
	public ItemListView setRootPaddingTopBottom(int paddintTop,int paddintBottom) {
		// setPadding replaces all four sides. Left and right are fixed at 15dp here, and
		// setRootPaddingLeftRight likewise resets top and bottom to 15dp, so calling one after the
		// other undoes part of the first.
		llRoot.setPadding(DensityUtil.dip2px(15), DensityUtil.dip2px(paddintTop), DensityUtil.dip2px(15), DensityUtil.dip2px(paddintBottom));
		return this;
	}

	public ItemListView setRootPaddingLeftRight(int paddintLeft,int paddintRight) {
		llRoot.setPadding(DensityUtil.dip2px(paddintLeft), DensityUtil.dip2px(15), DensityUtil.dip2px(paddintRight), DensityUtil.dip2px(15));
		return this;
	}

	//横线设置
	public ItemListView showDivider(Boolean isDivTop,Boolean isDivBottom) {
	   if(isDivTop){
		   dividerTop.setVisibility(VISIBLE);
	   }else{
		   dividerTop.setVisibility(GONE);
	   }
		if(isDivBottom){
			dividerBottom.setVisibility(VISIBLE);
		}else{
			dividerBottom.setVisibility(GONE);
		}
		return this;
	}
	public ItemListView setDividerTopColor(int dividerTopColorRes) {
		dividerTop.setBackgroundColor(ContextCompat.getColor(getContext(),dividerTopColorRes));
		return this;
	}

	//设置背景图
	public ItemListView setRootBg(int bgRes) {
		llRoot.setBackgroundResource(bgRes);
		return this;
	}

	public ItemListView setDividerTopHigiht(int dividerTopHigihtDp) {
		ViewGroup.LayoutParams layoutParams =dividerTop.getLayoutParams();
		// The argument is in dp and is converted to pixels; passing the params back through
		// setLayoutParams requests a new layout.
		layoutParams.height =DensityUtil.dip2px(dividerTopHigihtDp);
		dividerTop.setLayoutParams(layoutParams);
		return this;
	}
	public ItemListView setDividerBottomColor(int dividerBottomColorRes) {
		dividerBottom.setBackgroundColor(ContextCompat.getColor(getContext(),dividerBottomColorRes));
		return this;
	}

	public ItemListView setDividerBottomHigiht(int dividerBottomHigihtDp) {
		ViewGroup.LayoutParams layoutParams =dividerBottom.getLayoutParams();
		layoutParams.height =DensityUtil.dip2px(dividerBottomHigihtDp);
		dividerBottom.setLayoutParams(layoutParams);
		return this;
	}
	public ItemListView setDividerBottomMarginLeft(int dividerBottomLeftDp) {
		// The cast holds only when the divider's parent is a LinearLayout.
		LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams)dividerBottom.getLayoutParams();
		layoutParams.leftMargin =DensityUtil.dip2px(dividerBottomLeftDp);
		dividerBottom.setLayoutParams(layoutParams);
		return this;
	}
	public ItemListView setDividerBottomMargin(int dividerBottomLeftDp,int dividerBottomrigthDp) {
		LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams)dividerBottom.getLayoutParams();
		layoutParams.leftMargin =DensityUtil.dip2px(dividerBottomLeftDp);
		layoutParams.rightMargin =DensityUtil.dip2px(dividerBottomrigthDp);
		dividerBottom.setLayoutParams(layoutParams);
		return this;
	}

	//左侧Icon设置
	public ItemListView setLeftIcon(int leftIconRes) {
		ivLeftIcon.setImageResource(leftIconRes);
		return this;
	}

	public ItemListView showLeftIcon(boolean isLeftIcon) {
		if(isLeftIcon){
			ivLeftIcon.setVisibility(VISIBLE);
		}else{
			ivLeftIcon.setVisibility(GONE);
		}
		return this;
	}
	public ItemListView setLeftIconSize(int leftIconWidthDp,int lefIconHeightDp) {
		ViewGroup.LayoutParams layoutParams =ivLeftIcon.getLayoutParams();
		layoutParams.width =DensityUtil.dip2px(leftIconWidthDp);
        layoutParams.height =DensityUtil.dip2px(lefIconHeightDp);
		ivLeftIcon.setLayoutParams(layoutParams);
		return this;
	}
	//右侧Icon设置
	public ItemListView setRightIconSize(int rightIconWidthDp,int rightIconHeightDp) {
		ViewGroup.LayoutParams layoutParams =ivRightIcon.getLayoutParams();
		layoutParams.width =DensityUtil.dip2px(rightIconWidthDp);
        layoutParams.height =DensityUtil.dip2px(rightIconHeightDp);
		ivRightIcon.setLayoutParams(layoutParams);
		LinearLayout.LayoutParams ivRightIconlayoutParams =(LinearLayout.LayoutParams) ivRightIcon.getLayoutParams();
		// This is the same params object set just above, so the zero left margin is picked up by
		// the layout pass already requested.
		ivRightIconlayoutParams.leftMargin = 0;
		return this;
	}
	//中间文字设置
	public ItemListView setTextContent(String textContent) {
		tvTextContent.setText(textContent);
        // Both middle views get the text, so it shows whether or not the edit mode is on.
        tvContent.setText(textContent);
		return this;
	}
	public String getTextContent(){
		// Returns null when empty, unlike getEdContent and getRightText, which return "".
		return !TextUtils.isEmpty(tvTextContent.getText()) ?tvTextContent.getText().toString():null;
	}

	public ItemListView setTextContentColor(int textContentColor) {
		// The argument is a color resource id, not a color value.
		tvTextContent.setTextColor(getResources().getColor(textContentColor));
		return this;
	}
	public ItemListView setTextContentSize(int textContentSize) {
		// TextView.setTextSize takes the value in sp.
		tvTextContent.setTextSize(textContentSize);
		return this;
	}



	public ItemListView setRightText(SpannableStringBuilder rightText) {
		tvRightText.setText(rightText);
		return this;
	}

	public ItemListView setRightText(String rightText) {
		tvRightText.setText(rightText);
		return this;
	}

	public ItemListView setRightTextColor(int rightTextColor) {
		tvRightText.setTextColor(getResources().getColor(rightTextColor));
		return this;
	}
	public ItemListView setRightTextSize(int rightTextSize) {
		tvRightText.setTextSize(rightTextSize);
		return this;
	}

	//右侧小箭头
	public ItemListView showArrow(boolean isShowArrow) {
		if(isShowArrow){
			ivRightIcon.setVisibility(VISIBLE);
		}else{
			 ivRightIcon.setVisibility(GONE);
		}
		return this;
	}
	/**
	 * Each call flips the state and icon. Starting at 1, the first call gives 2 with
	 * ic_pwd_invisible and the second gives 1 with ic_pwd_visible. It does not change the edit
	 * field's input type.
	 */
	public ItemListView setArrowPwdType() {
		if(ivRightIconType ==1){
			ivRightIconType = 2;
			ivRightIcon.setImageResource(R.drawable.ic_pwd_invisible);
		}else{
			ivRightIconType = 1;
			ivRightIcon.setImageResource(R.drawable.ic_pwd_visible);
		}
		return this;
	}
	public int getArrowPwdType() {
		return ivRightIconType;
	}

   	//修改显示箭头的位置为图片
	public ItemListView setIvRightIcon(int drawableRes) {
			ivRightIcon.setImageResource(drawableRes);
        return this;
	}
	//获取右侧imageView的Icon
	public ImageView getIvRightIcon() {
		return ivRightIcon;
	}

	//右侧添加自定义视图
	public ItemListView addRihgtLin(View view) {
		llRightUser.addView(view);
        return this;
	}
	//右侧文字
	public String getRightText() {
		return TextUtils.isEmpty(tvRightText.getText()) ?"":tvRightText.getText().toString();
	}


	//根布局点击事件
	public ItemListView setOnRootClickListener(final OnRootClickListener onRootClickListener, final int tag) {
		llRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is stored on the root just before the callback, so the listener can read
				// it with getTag. This listener is not null-checked, unlike the arrow listener.
				llRoot.setTag(tag);
				onRootClickListener.onRootClick(llRoot);
			}
		});
		return this;
	}
	//右侧图标点击事件
	public ItemListView setOnArrowClickListener(final OnArrowClickListener onArrowClickListener, final int tag) {
		ivRightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onArrowClickListener !=null) {
					ivRightIcon.setTag(tag);
					onArrowClickListener.onArrowClick(ivRightIcon);
				}
			}
		});
		return this;
	}
	//根布局长按事件
	public ItemListView setOnRootLongClickListener(final OnRootLongClickListener onRootLongClickListener, final int tag) {
		llRoot.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				// The tag is passed as an argument here instead of being stored with setTag.
				onRootLongClickListener.onRootLongClick(llRoot, tag);
				// Consumed, so the root's click listener does not also fire on release.
				return true;
			}
		});

		return this;
	}

	public interface OnRootClickListener {
		public void onRootClick(View rootView);

	}
	public interface OnArrowClickListener {
		public void onArrowClick(View view);

	}

	public interface OnRootLongClickListener {
		public void onRootLongClick(View rootView, int tag);

	}
}
