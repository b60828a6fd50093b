/*
 * Shows recommended contacts, each with a round photo-or-initial icon, a name line, a
 * company/position line and an add button that opens AddFriendActivity for that row. One
 * BitmapDisplayConfig is shared by all rows and adjusted for each bean just before its icon is
 * loaded.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.modle.bean.RecommendBean;
import com.cloud.addressbook.modle.contactscard.AddFriendActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class RecommendAdapter extends BaseViewAdapter<RecommendBean>{

	private FinalBitmap mFinalBitmap;
	/**
	 * Shared across rows: round icons are set once here, while the background color and border are
	 * reset for each row in showByTag.
	 */
	private BitmapDisplayConfig mConfig;
	private Context mContext;
	
	public RecommendAdapter(Activity context) {
		super(context);
		mFinalBitmap = FinalBitmap.create(context);
		mConfig = new BitmapDisplayConfig(context);
		mConfig.setRoundIcon(true);	
		mContext = context;
	}

	@Override
	public View getConvertView(ViewGroup parent) {
		View view = View.inflate(getActivity(), R.layout.common_list_data_item, null);
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) view.findViewById(R.id.name_tv);
		holder.icon = (TextView) view.findViewById(R.id.face_icon_tv);
		holder.secondLine = (TextView) view.findViewById(R.id.second_line_tv);
		holder.thirdLine = (TextView) view.findViewById(R.id.third_line_tv);
		holder.gender = (ImageView) view.findViewById(R.id.gender_iv);
		holder.relation = (ImageView) view.findViewById(R.id.relation_iv);
		holder.note = (ImageView) view.findViewById(R.id.iv_note);
		holder.add = (Button) view.findViewById(R.id.btn_add);
		view.setTag(holder);
		return view;
	}

	@Override
	public void showByTag(Object object, int position, View view) {
		ViewHolder holder = (ViewHolder) object;
		RecommendBean recommendBean = getItem(position);
		// The name is the username alone, or the username followed by bakname in parentheses, so
		// "amy" and "work" give "amy(work)".
		String name = "";
		if(TextUtils.isEmpty(recommendBean.getBakname())){
			name = recommendBean.getUsername();
		}else{
			name = recommendBean.getUsername() + "(" + recommendBean.getBakname() + ")";
		}
		holder.name.setText(name);
		// Sex 1 picks the men drawable; any other value picks women.
		holder.gender.setImageResource(recommendBean.getSex()==1?R.drawable.men:R.drawable.women);
		// The shared config is changed before each display call, so the color set here is the one
		// used for this row's placeholder background.
		mConfig.setDefaultContentColor(mContext.getResources().getColor(ColorUtil.getPhotoBgColor(recommendBean.getColor())));
		mConfig.setRoundBorder(false);
		// The fallback text is the character CheckUtil.getLastChar takes from the username.
		mFinalBitmap.displayDefaultBackground(holder.icon, recommendBean.getImage(), String.valueOf(CheckUtil.getLastChar(recommendBean.getUsername())), mConfig);
		holder.secondLine.setText(setPositionOrCompany(recommendBean));
		holder.thirdLine.setText(recommendBean.getContent());
		holder.note.setVisibility(recommendBean.getSeetype()==0?View.VISIBLE:View.GONE);
		// A new listener on each bind gives this recycled button the current position.
		holder.add.setOnClickListener(new addClickListener(position));
	}
	
	private String getThirdContent(RecommendBean bean) {
		return "";
	}
	
	/**
	 * Picks the second line: the no_company_no_position string when both are empty, company and
	 * position joined by one space when both are set, otherwise whichever one is set.
	 */
	private String setPositionOrCompany(RecommendBean bean) {
		if(TextUtils.isEmpty(bean.getCompany()) && TextUtils.isEmpty(bean.getPosition())){
			return getActivity().getString(R.string.no_company_no_position);
		}
		if(!TextUtils.isEmpty(bean.getCompany()) && !TextUtils.isEmpty(bean.getPosition())){
			return bean.getCompany() +" "+ bean.getPosition();
		}
		if(!TextUtils.isEmpty(bean.getPosition())){
			return bean.getPosition();
		}
		if(!TextUtils.isEmpty(bean.getCompany())){
			return bean.getCompany();
		}
		return "";
		
	}

	class ViewHolder {
		private TextView name;
		private TextView icon;
		private ImageView gender;
		private ImageView relation;
		private TextView secondLine;
		private TextView thirdLine;
		private ImageView note;
		private Button add;
	}
	
	/**
	 * Holds the row position rather than the bean, so the bean is looked up with getItem only when
	 * the button is clicked.
	 */
	class addClickListener implements View.OnClickListener{

		private int position;
		
		public addClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			RecommendBean bean = getItem(position);
			Intent intent = new Intent(getActivity(), AddFriendActivity.class);
			// The bean is sent in its contact-detail form under the base adapter's value tag, with
			// the row index under "add_position"; request code 0 returns the result to the hosting
			// activity.
			intent.putExtra(getIntentValueTag(), bean.toContactDetial());
			intent.putExtra("add_position", position);
			getActivity().startActivityForResult(intent, 0);
		}
		
	}
	
}
