/*
 * Renders nearby people with a name, a gender icon, a subtitle, a distance/time badge and a round
 * avatar. showByTag fills the holder attached by getConvertView and calls the formatting helpers.
 * formatContent picks the subtitle, while formatDistance and formatTime build the two halves of
 * the badge. getDistanceColor picks the badge background from the same two values. mLocalCity
 * comes from setLocalCity and is used only as a subtitle fallback.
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
import com.cloud.addressbook.util.ColorUtil;

import java.text.DecimalFormat;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class NearbyAdapter extends BaseViewAdapter<ContactListBean> {
	
	private FinalBitmap mUtil;
	private BitmapDisplayConfig mConfig;
	private String mLocalCity;
	/**
	 * Constellation names are loaded once; getConstellationValue reads them at index code + 1.
	 */
	private String mConstellationArr[];
	
	public String getLocalCity() {
		return mLocalCity;
	}
	
	public void setLocalCity(String localCity) {
		mLocalCity = localCity;
	}
	
	public NearbyAdapter(Activity context, List<ContactListBean> list) {
		super(context, list);
		mUtil = FinalBitmap.create(context);
		mConfig = new BitmapDisplayConfig(getActivity());
		mConfig.setRoundIcon(true);
		mConstellationArr = context.getResources().getStringArray(R.array.constellation_array);
	}
	
	@Override
	public View getConvertView(ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.double_height_people_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.icon = (TextView)view.findViewById(R.id.face_icon_tv);
		viewHolder.gender = (ImageView)view.findViewById(R.id.gender_iv);
		viewHolder.name = (TextView)view.findViewById(R.id.name_tv);
		viewHolder.content = (TextView)view.findViewById(R.id.signiture_tv);
		viewHolder.dinstance = (TextView)view.findViewById(R.id.distance_tv);
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void showByTag(Object object, int position,View view) {
		ViewHolder viewHolder = (ViewHolder) object;
		ContactListBean people = getItem(position);
		viewHolder.name.setText(people.getName());
		viewHolder.content.setText(formatContent(people));
		// The badge is distance and time joined by a slash. For example, distance 0.25 and time
		// 3000 give 200 plus the distance suffix, a slash, then 50 plus the minute suffix.
		viewHolder.dinstance.setText(new StringBuffer().append(formatDistance(people.getDistance())).append("/")
				.append(formatTime(people.getTime())).toString());
		// A return of 0 passes resource id 0, which removes the badge background.
		viewHolder.dinstance.setBackgroundResource(getDistanceColor(people.getDistance(), people.getTime()));
		// Only sex 1 gets the men icon; any other value shows the women icon.
		viewHolder.gender.setImageResource(people.getSex() == 1 ? R.drawable.men : R.drawable.women);
		mConfig.setDefaultContentColor(mContext.getResources().getColor(ColorUtil.getPhotoBgColor(people.getColor())));
		mUtil.displayDefaultBackground(viewHolder.icon, people.getImageUrl(), 
				String.valueOf(CheckUtil.getLastChar(people.getName())), mConfig);
	}
	
	private String formatContent(ContactListBean people) {
		String result = people.getPosition();
		// A non-empty position is used as is. Without one, star 0 gives the local city and any
		// other star gives a constellation name.
		if(TextUtils.isEmpty(result) && people.getStar() == 0) {
			result = mLocalCity;
		} else if(TextUtils.isEmpty(result)) {
			result = getConstellationValue(people.getStar());
		}
		
		return result;
	}
	
	private String getConstellationValue(int code) {
		// Star 1 reads index 2 of the array.
		return mConstellationArr[code + 1];
	}
	
	private int getDistanceColor(double distance, int time) {
		int color = 0;
		// If either value is zero, color stays 0.
		if(distance != 0 && time != 0) {
			double dis = distance * 1000;
			// Example: distance 0.8 and time 5000 give dis 800, which fails the 3600 time limit,
			// so the normal drawable is used.
			if(dis <= 1000 && time <= 3600) {
				color = R.drawable.distance_close_item;
			} else if(dis <= 5000 && time <= 86400) {
				color = R.drawable.distance_normal_item;
			} else {
				color = R.drawable.distance_long_item;
			}
		}
		return color;
	}
	
	protected String formatDistance(double distance) {
		StringBuilder sb = new StringBuilder();
		if(distance != 0) {
			// Distance is scaled by 1000. Below 100 it rounds up to 10, 50 or 100; below 1000 it
			// is truncated to whole hundreds; below 10000 it is shown with one decimal. A value of
			// 10000 or more, like zero, yields an empty string.
			double dis = distance * 1000;
			if(dis < 10) {
				sb.append(10).append(mContext.getString(R.string.distance_suffix));
			} else if(dis >= 10 && dis < 50){
				sb.append(50).append(mContext.getString(R.string.distance_suffix));
			} else if(dis >= 50 && dis < 100) {
				sb.append(100).append(mContext.getString(R.string.distance_suffix));
			} else if(dis >= 100 && dis < 1000) {
				// The cast applies to dis before the division, so 0.999 becomes 999, then 9, then
				// 900.
				sb.append((int)dis/100).append("00").append(mContext.getString(R.string.distance_suffix));
			} else if(dis >= 1000 && dis < 10000) {	
				DecimalFormat df = new DecimalFormat("0.0");
				// For example, 2.36 becomes 2360 and prints 2.4 with distance_miles_suffix.
				sb.append(df.format(dis/1000)).append(mContext.getString(R.string.distance_miles_suffix));
			}
		}
		return sb.toString();
	}
	
	protected String formatTime(int time) {
		StringBuilder sb = new StringBuilder();
		if(time != 0) {
			// Up to 120 shows 1 minute. Using integer division, 3000 shows 50 minutes, 7300 shows
			// 2 hours and 200000 shows 2 days. Zero yields an empty string.
			if(time <= 120) {
				sb.append("1").append(mContext.getString(R.string.time_min_suffix));
			} else if(time > 120 && time <= 3600) {
				sb.append(time/60).append(mContext.getString(R.string.time_min_suffix));
			} else if(time > 3600 && time <= 24*3600) {
				sb.append(time  / 60 / 60).append(mContext.getString(R.string.time_hour_suffix));
			} else if(time > 24 * 3600){
				sb.append(time / 60 / 60 / 24 ).append(mContext.getString(R.string.time_day_suffix));
			}
		}
		return sb.toString();
	}
	
	private class ViewHolder{
		TextView icon;
		ImageView gender;
		TextView name;
		TextView content;
		TextView dinstance;
	}
}
