/*
 * A 12-key keypad laid out in a GridView. The layout is inflated once in the constructor, and each
 * label is mapped to an integer key code. showKeyBoard gives the grid a fresh adapter, moves it
 * into a caller-supplied RelativeLayout aligned to the bottom, and rebinds the tap listener. Each
 * tap is forwarded to the listener with its position, key code and label. Hiding only makes the
 * grid gone, leaving it attached.
 */
package com.cloud.addressbook.modle.discovery;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public class CustomDigitKeyBoard {
	
	private Activity mContext;
	private LayoutInflater mInflater;
	private View mKeyboard;
	private GridView mKeyGV;
	private DigitsInputListener mInputListener;
	
	public interface DigitsInputListener{
		public void onKeyClicked(int position,int keyCode,String keyValue);
	}
	
	public CustomDigitKeyBoard(Activity context) {
		this.mContext = context;
		this.mInflater = context.getLayoutInflater();
		this.mKeyboard = mInflater.inflate(R.layout.digit_keyboard_layout, null);
		this.mKeyGV = (GridView) mKeyboard.findViewById(R.id.digits_gv);
		initData();
	}
	
	public DigitsInputListener getInputListener() {
		return mInputListener;
	}

	public void setInputListener(DigitsInputListener mInputListener) {
		this.mInputListener = mInputListener;
	}

	/**
	 * strArr and keyCode are parallel by index; "+" at index 9 pairs with 62. The array order is
	 * also the order of cells in the grid.
	 */
	private String[] strArr = new String[]{"1","2","3","4","5","6","7","8","9","+","0","-"};
	private int[] keyCode = new int[]{8,9,10,11,12,13,14,15,16,62,7,67};
	private Map<String,Integer> keyMap;
	private void initData() {
		// Labels are all distinct, so no entry overwrites another and every label has a code.
		keyMap = new HashMap<String, Integer>();
		for(int i=0;i<strArr.length;i++){
			keyMap.put(strArr[i], keyCode[i]);
		}
	}
	

	class KeyAdapter extends BaseAdapter{
		
		/**
		 * 55 dp is converted to pixels once per adapter instance.
		 */
		private int height = DensityUtil.dip2px(mContext, 55);

		public KeyAdapter() {
		}

		@Override
		public int getCount() {
			return strArr.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is built on every call; convertView is not reused.
			TextView tv = new TextView(mContext);
			View view = tv;
			tv.setHeight(height);
			tv.setGravity(Gravity.CENTER);
			tv.setTextAppearance(mContext, R.style.keyboard_digit);
			tv.setBackgroundColor(mContext.getResources().getColor(R.color.digits_bg));
			tv.setTextSize(30);
			// Digits are shown as text and "+" is left blank. For "-", a delete icon is centred
			// over an empty TextView inside a RelativeLayout, so that key keeps the same height
			// and background as the others.
			if(!strArr[position].equals("+") && !strArr[position].equals("-")){
				tv.setText(strArr[position]);
			}
			if(strArr[position].equals("-")){
				ImageView delete = new ImageView(mContext);
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				delete.setImageResource(R.drawable.del_icon_selector);
				tv.setText("");
				RelativeLayout layout = new RelativeLayout(mContext);
				view = layout;
				layout.setBackgroundColor(mContext.getResources().getColor(R.color.digits_bg));
				layout.addView(tv,p);
				layout.addView(delete,p);
			}
			return view;
		}
		
	}
	
	public void showKeyBoard(RelativeLayout holder) {
		RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		// Restores visibility after hideKeyBoard has set it to GONE.
		if(mKeyGV.getVisibility()!=View.VISIBLE){
			mKeyGV.setVisibility(View.VISIBLE);
		}
		mKeyGV.setAdapter(new KeyAdapter());
		// The grid has no parent when it is first added. Adding the same view to a holder again
		// while it is still attached to a parent throws IllegalStateException, so it is detached first.
		if(mKeyGV.getParent()!=null){
			((ViewGroup) mKeyGV.getParent()).removeView(mKeyGV);
		}
		holder.addView(mKeyGV, rLParams);
		// The click listener is set again on each show, replacing the previous one.
		bindListener();
	}
	
	private void bindListener() {
		mKeyGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mInputListener!=null){
					// The key code comes from keyMap by label; every label is in the map, so the
					// unboxing get never returns null.
					mInputListener.onKeyClicked(position,keyMap.get(strArr[position]),strArr[position]);
				}
			}
		});
	}
	
	public void hideKeyBoard() {
		// The grid stays attached to its holder; the next showKeyBoard detaches it and re-adds it.
		mKeyGV.setVisibility(View.GONE);
	}
	
}
