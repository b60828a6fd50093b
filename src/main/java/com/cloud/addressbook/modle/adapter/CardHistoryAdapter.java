/*
 * Lists card history entries in swipeable rows that can be deleted or tapped. showByTag fills a
 * row with the name, avatar and company/position text. It also wires a delete button that posts
 * the entry's id to the server and drops the entry from the list when the request ends. Taps on a
 * row's front view go to an optional ItemClickListener after open swipe items are closed.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.adapter.BaseSwipeViewAdapter;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.bean.CardHistoryBean;
import com.cloud.addressbook.util.CheckUtil;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardHistoryAdapter extends BaseSwipeViewAdapter<CardHistoryBean>
{

	private FinalBitmap mBitmap;

	/**
	 * Kept for inflating row layouts in bindSwipeItemView.
	 */
	private Activity mActivity;

	private FinalHttp mHttp;

	/**
	 * Receives row taps; while it is null, taps do nothing.
	 */
	private ItemClickListener itemClickListener;

	/**
	 * @return the itemClickListener
	 */
	public ItemClickListener getItemClickListener()
	{
		return itemClickListener;
	}

	/**
	 * @param itemClickListener
	 *            the itemClickListener to set
	 */
	public void setItemClickListener(ItemClickListener itemClickListener)
	{
		this.itemClickListener = itemClickListener;
	}

	public CardHistoryAdapter(Activity context, ArrayList<CardHistoryBean> list)
	{
		super(context, list);
		mBitmap = FinalBitmap.create(context);
		mActivity = context;
		mHttp = new FinalHttp(getActivity());
	}

	@Override
	public int bindSwipeItemId(int position)
	{
		return R.id.swipe_item_holder;
	}

	@Override
	public void showByTag(Object object, final int position, View convertView)
	{
		ViewHolder viewHolder = (ViewHolder) object;
		final CardHistoryBean card = getItem(position);
		viewHolder.name.setText(card.getUsername());
		// The icon text shows the username's last character only when there is no image; with an
		// image the text is cleared and the image is loaded into the same view.
		viewHolder.icon.setText(TextUtils.isEmpty(card.getImage()) ? (CheckUtil.getLastChar(card.getUsername()) + "") : "");
		mBitmap.display(viewHolder.icon, card.getImage());
		viewHolder.description.setText(getDescription(card));
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteSingleCard(position);
			}

			// Posts a JSON array holding one object with this card's id; if building the JSON
			// throws, the error is printed and no request is sent. The end listener is then
			// attached to the parser passed with the request.
			private void deleteSingleCard(final int position)
			{
				CommonParser parser = new CommonParser(getActivity());

				try {
					JSONArray arr = new JSONArray();
					JSONObject obj = new JSONObject();
					obj.put("id", card.getId());
					arr.put(obj);
					mHttp.postJsonArray(Constants.ServiceURL.URL_DELETE_BIZ_CARD_HISTORY, arr, parser);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				parser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

					@Override
					public void onAsyncEnd(String result, Object[] results,
							int tag) {
						// Removes the card bound to this row; a card already removed is left alone.
						getList().remove(card);
						// Publishes the list change so the list view rebinds its rows.
						notifyDataSetChanged();
					}
					
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg,
							int tag) {
					}
				});
			}
		});
		viewHolder.layout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps are forwarded only when a listener is set, and open swipe items are closed
				// first so the row shows its front face.
				if(itemClickListener!=null){
					closeAllItems(false);
					itemClickListener.onItemClicked(position, v);
				}
			}
		});
	}

	/**
	 * Joins company and position with a comma when both are set; when the company is empty only
	 * the position is used, otherwise only the company. Example: company "C" with position "P"
	 * gives "C,P", and company "C" alone gives "C".
	 */
	private String getDescription(CardHistoryBean card)
	{
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(card.getCompany()) && !TextUtils.isEmpty(card.getPosition()))
		{
			sb.append(card.getCompany()).append(",").append(card.getPosition());
		}
		else if (TextUtils.isEmpty(card.getCompany()))
		{
			sb.append(card.getPosition());
		}
		else
		{
			sb.append(card.getCompany());
		}
		return sb.toString();
	}

	@Override
	public View bindSwipeItemView(int position, ViewGroup parent)
	{
		View view = View.inflate(mActivity, R.layout.card_history_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.name = (TextView) view.findViewById(R.id.username_tv);
		viewHolder.icon = (TextView) view.findViewById(R.id.face_icon_tv);
		viewHolder.delete = (TextView) view.findViewById(R.id.delete_tv);
		viewHolder.description = (TextView) view.findViewById(R.id.dicription_tv);
		// The inflated root is itself the SwipeLayout, so it is cast directly instead of being
		// looked up by id.
		viewHolder.layout = (SwipeLayout) view;
		view.setTag(viewHolder);
		return view;
	}

	private class ViewHolder
	{
		TextView name;

		TextView icon;

		TextView description;

		TextView delete;

		SwipeLayout layout;
	}
	
	/**
	 * Callback for a tap on a row's front view, given the row position and the tapped view.
	 */
	public interface ItemClickListener{
		
		public void onItemClicked(int position,View view);
	}
}
