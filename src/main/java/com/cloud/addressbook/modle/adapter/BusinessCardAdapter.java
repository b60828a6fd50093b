/*
 * Shows contacts as business-card rows. getConvertView inflates a row and caches its views.
 * showByTag fills the row from the bean at each position, including a square bordered avatar that
 * falls back to the name's last character, and a gender icon and area color chosen by sex.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.CheckUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 名片主页列表适配器
 */
public class BusinessCardAdapter extends BaseViewAdapter<ContactListBean>
{

	/**
	 * ImageView加载图片框架
	 */
	protected FinalBitmap mBitmap;

	/**
	 * ImageView加载时的一些配置和参数定义
	 */
	private BitmapDisplayConfig mConfig;

	/**
	 * Avatars get square corners with a rectangular border rather than round icons.
	 */
	public BusinessCardAdapter(Activity context, List<ContactListBean> list)
	{
		super(context, list);
		mBitmap = FinalBitmap.create(getActivity());
		mConfig = new BitmapDisplayConfig(getActivity());
		mConfig.setRoundIcon(false);
		mConfig.enableRectBorder(true);
	}

	@Override
	public View getConvertView(ViewGroup parent)
	{
		// The inflated view carries its ViewHolder as its tag, so showByTag can reuse the lookups.
		View view = View.inflate(mContext, R.layout.card_item_layout, null);
		ViewHolder holder = new ViewHolder();
		holder.name_tv = (TextView) view.findViewById(R.id.contact_name_tv);
		holder.content_tv = (TextView) view.findViewById(R.id.content_tv);
		holder.phone_tv = (TextView) view.findViewById(R.id.number_tv);
		holder.icon_tv = (TextView) view.findViewById(R.id.contact_icon);
		holder.area_tv = (TextView) view.findViewById(R.id.area_tv);
		holder.gender_iv = (ImageView) view.findViewById(R.id.contact_gender_iv);
		view.setTag(holder);
		return view;
	}

	@Override
	public void showByTag(Object object, int position, View view)
	{
		ViewHolder holder = (ViewHolder) object;
		ContactListBean card = getItem(position);
		holder.name_tv.setText(card.getName());
		holder.content_tv.setText(formatContent(card));
		holder.phone_tv.setText(CheckUtil.emptyStringFilter(card.getNumber()));
		mBitmap.displayDefaultBackground(holder.icon_tv, card.getImageUrl(), String.valueOf(CheckUtil.getLastChar(card.getName())), mConfig);
		holder.area_tv.setText(card.getArea());
		// Even sex values pick the female icon and orange area background, odd values the male
		// icon and blue background.
		holder.gender_iv.setImageResource(card.getSex() % 2 == 0 ? R.drawable.women : R.drawable.men);
		holder.area_tv.setBackgroundColor(mContext.getResources().getColor(card.getSex() % 2 == 0 ? R.color.female_orange : R.color.male_blue));
	}

	/**
	 * Builds the subtitle. With neither company nor position it is the hint string, with one of
	 * them it is that one alone, and with both it is company, a space, then position, so company
	 * "C" and position "P" yield "C P".
	 */
	private String formatContent(ContactListBean card)
	{
		String content;
		if (TextUtils.isEmpty(card.getPosition()) && TextUtils.isEmpty(card.getCompany()))
		{
			content = mContext.getString(R.string.no_company_and_position_hint);
		}
		else
		{
			if (TextUtils.isEmpty(card.getPosition()) || TextUtils.isEmpty(card.getCompany()))
			{
				if (TextUtils.isEmpty(card.getCompany()))
					content = card.getPosition();
				else
					content = card.getCompany();
			}
			else
				content = new StringBuffer().append(card.getCompany()).append(" ").append(card.getPosition()).toString();
		}
		return content;
	}

	class ViewHolder
	{
		TextView name_tv, content_tv, icon_tv, area_tv, phone_tv;

		ImageView gender_iv;
	}
}
