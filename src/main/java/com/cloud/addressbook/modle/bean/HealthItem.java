/*
 * Binds one row of a list-style screen to its views. A constructor that takes data stores the data
 * and then calls initComponents, which looks up child views by id inside the given holder, writes
 * the title, status and icon into them, and fills the optional description views when the layout
 * has them. After construction the item keeps references to those views, and the getters expose
 * them so callers can update the display. The text setters only change the stored fields and do
 * not touch the views. The two-argument constructor stores only holder and hasSub and binds
 * nothing.
 */
package com.cloud.addressbook.modle.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.R;

public class HealthItem {
	private int iconRes;// 图标资源
	private String titleText;// 标题内容
	private String descText;// 描述内容
	private String statusText;// 状态内容（如已审核、已认证）
	private int subIconLRes; // 左图标资源
	private int subIconRRes; // 右图标资源
	/**
	 * Must already contain the item's layout, because every view lookup searches only inside it.
	 */
	private ViewGroup holder; // 该item所属的容器
	private boolean hasSub;  // 是否有下拉列表
	/**
	 * Set by initComponents from the holder; they stay null when the item is built with the
	 * two-argument constructor.
	 */
	private TextView titleTv, descTv, statusTv;
	private ImageView iconIv, subLIv, subRIv;
	private TextView descLeftTv;
	private TextView descRightTv;
	public TextView getDescLeftTv() {
		return descLeftTv;
	}

	public void setDescLeftTv(TextView descLeftTv) {
		this.descLeftTv = descLeftTv;
	}

	public TextView getDescRightTv() {
		return descRightTv;
	}

	public void setDescRightTv(TextView descRightTv) {
		this.descRightTv = descRightTv;
	}

	/**
	 * Counts shown as text in the left and right description views; they are 0 unless the longer
	 * constructor sets them before binding.
	 */
	private int subLNum;
	private int subRNum;
	
	public TextView getTitleTv() {
		return titleTv;
	}

	public void setTitleTv(TextView titleTv) {
		this.titleTv = titleTv;
	}

	public TextView getDescTv() {
		return descTv;
	}

	public void setDescTv(TextView descTv) {
		this.descTv = descTv;
	}

	public TextView getStatusTv() {
		return statusTv;
	}

	public void setStatusTv(TextView statusTv) {
		this.statusTv = statusTv;
	}

	public ImageView getIconIv() {
		return iconIv;
	}

	public void setIconIv(ImageView iconIv) {
		this.iconIv = iconIv;
	}

	public ImageView getSubLIv() {
		return subLIv;
	}

	public void setSubLIv(ImageView subLIv) {
		this.subLIv = subLIv;
	}

	public ImageView getSubRIv() {
		return subRIv;
	}

	public void setSubRIv(ImageView subRIv) {
		this.subRIv = subRIv;
	}

	public boolean isHasSub() {
		return hasSub;
	}

	public void setHasSub(boolean hasSub) {
		this.hasSub = hasSub;
	}

	/**
	 * Binds nothing, so every view field stays null until it is set through its setter.
	 */
	public HealthItem(ViewGroup holder, boolean hasSub) {
		this.holder = holder;
		this.hasSub = hasSub;
	}

	public HealthItem(int iconRes, String titleText, String descText,
			String statusText,
			ViewGroup holder, boolean hasSub,Context context) {
		super();
		this.iconRes = iconRes;
		this.titleText = titleText;
		this.descText = descText;
		this.statusText = statusText;
		this.holder = holder;
		this.hasSub = hasSub;
		// Runs last, after every field it reads has been assigned.
		initComponents(holder, hasSub,context);
	}

	/**
	 * Looks up the title, status and icon views without a null check, so the holder layout must
	 * contain all three. The description views are optional and are bound only when they are
	 * found.
	 */
	private void initComponents(ViewGroup holder, boolean hasSub,Context context) {
		titleTv = (TextView) holder.findViewById(R.id.item_title_tv);
		statusTv = (TextView) holder.findViewById(R.id.status_tv);
		iconIv = (ImageView) holder.findViewById(R.id.item_icon);
		titleTv.setText(titleText);
		statusTv.setText(statusText);
		iconIv.setImageResource(iconRes);
		
		View descTView = holder.findViewById(R.id.item_desc_tv);
		if (descTView != null) {
			descTv = (TextView) descTView;
			descTv.setText(descText);
		}
		View descLView = holder.findViewById(R.id.item_desc_left_tv);
		if (descLView != null) {
			descLeftTv = (TextView) descLView;
			// When the shorter constructor calls this, subLNum has not been assigned, so the view
			// shows "0".
			descLeftTv.setText(String.valueOf(subLNum));
			setDescTextDrawable(context,R.drawable.local_clear_icon,descLeftTv);
		}
		View descRView = holder.findViewById(R.id.item_desc_right_tv);
		if (descRView != null) {
			descRightTv = (TextView) descRView;
			descRightTv.setText(String.valueOf(subRNum));
			setDescTextDrawable(context,R.drawable.cloud_clear_icon,descRightTv);
		}
	}
	
	
	/**
	 * Puts the drawable to the left of the text with 5 pixels between them, replacing any compound
	 * drawables already set on the view.
	 */
	public void setDescTextDrawable(Context c,int res, TextView tv) {
		Drawable drawable = c.getResources().getDrawable(res);
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv.setCompoundDrawablePadding(5);
		tv.setCompoundDrawables(drawable, null, null, null);
	}

	public HealthItem(int iconRes, String titleText, String descText,
			String statusText, int subIconLRes, int subIconRRes, int subLNum,int subRNum,
			ViewGroup holder, boolean hasSub,Context context) {
		super();
		this.iconRes = iconRes;
		this.titleText = titleText;
		this.descText = descText;
		this.statusText = statusText;
		this.subIconLRes = subIconLRes;
		this.subIconRRes = subIconRRes;
		// Assigned before initComponents, because initComponents turns these counts into the left
		// and right description text.
		this.subLNum = subLNum;
		this.subRNum = subRNum;
		this.holder = holder;
		this.hasSub = hasSub;
		initComponents(holder, hasSub,context);
	}

	public ViewGroup getHolder() {
		return holder;
	}

	public void setHolder(ViewGroup holder) {
		this.holder = holder;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public String getTitleText() {
		return titleText;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public String getDescText() {
		return descText;
	}

	public void setDescText(String descText) {
		this.descText = descText;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public int getSubIconLRes() {
		return subIconLRes;
	}

	public void setSubIconLRes(int subIconLRes) {
		this.subIconLRes = subIconLRes;
	}

	public int getSubIconRRes() {
		return subIconRRes;
	}

	public void setSubIconRRes(int subIconRRes) {
		this.subIconRRes = subIconRRes;
	}

	

	public int getSubLNum() {
		return subLNum;
	}

	public void setSubLNum(int subLNum) {
		this.subLNum = subLNum;
	}

	public int getSubRNum() {
		return subRNum;
	}

	public void setSubRNum(int subRNum) {
		this.subRNum = subRNum;
	}

	/**
	 * Leaves out the view references except holder.
	 */
	@Override
	public String toString() {
		return "HealthItem [iconRes=" + iconRes + ", titleText=" + titleText
				+ ", descText=" + descText + ", statusText=" + statusText
				+ ", subIconLRes=" + subIconLRes + ", subIconRRes="
				+ subIconRRes + ", subLNum=" + subLNum + ", subRNum=" + subRNum
				+ ", holder=" + holder + "]";
	}

}
