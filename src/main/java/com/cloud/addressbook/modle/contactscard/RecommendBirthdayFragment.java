package com.cloud.addressbook.modle.contactscard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseFragment;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.adapter.RecommendListAdapter;
import com.cloud.addressbook.modle.bean.ContactBirthdayBean;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 生日提醒的“推荐”页：生日有变动的联系人在前，其后是可能认识的人的生日
 */
public class RecommendBirthdayFragment extends BaseFragment {
	protected static final String TAG = RecommendBirthdayFragment.class.getSimpleName();

	private ListView mListView;
	private RecommendListAdapter mAdapter;
	private CommEffectUtil mEffectUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.recommend_birthday_layout, null);
		mListView = (ListView) view.findViewById(R.id.recommend_birthday_lv);
		mEffectUtil = new CommEffectUtil(view.findViewById(R.id.nodata_layout));
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new RecommendListAdapter(getActivity(), this);
		mAdapter.setList(new ArrayList<ContactBirthdayBean>());
		mListView.setAdapter(mAdapter);
		syncBirthdays();
	}

	/**
	 * Downloads the recommended births and rebuilds the list. Entries with an empty birthday are
	 * dropped. If parsing fails partway, the entries read before the failure are still shown.
	 */
	private void syncBirthdays() {
		CommonParser parser = new CommonParser(getActivity());
		parser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

			@Override
			public void onAsyncEnd(String result, Object[] results, int tag) {
				List<ContactBirthdayBean> updates = new ArrayList<ContactBirthdayBean>();
				List<ContactBirthdayBean> others = new ArrayList<ContactBirthdayBean>();
				try {
					JSONArray arr = new JSONObject(ResultUtil.parserJson(result).getResult()).optJSONArray("births");
					// A missing "births" array runs the loop zero times, so the list is cleared
					// and the no-data page shows.
					for (int i = 0; arr != null && i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						ContactBirthdayBean bean = new ContactBirthdayBean();
						CommContactUtil.paserContactWithUid(obj, bean);
						bean.setBirthupdate(obj.optBoolean("birthupdate"));
						if (!TextUtils.isEmpty(bean.getBirthday())) {
							(bean.getBirthupdate() ? updates : others).add(bean);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 适配器要求生日变动的条目排在前面
				updates.addAll(others);
				// After addAll this equals the number of changed-birthday entries. For example, 3
				// updates and 5 others give 8 - 5 = 3.
				mAdapter.setmBirthdayChangeCount(updates.size() - others.size());
				mAdapter.setList(updates);
				mAdapter.notifyDataSetChanged();
				showDataPage();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				showDataPage();
			}
		});
		getHTTP().postJson(Constants.ServiceURL.URL_CONTACT_BIRTHDAY_SYNC, null, parser);
	}

	/**
	 * Shows either the list or the no-data image, by adapter count. Called after a sync succeeds,
	 * after it fails, and after an entry is removed.
	 */
	private void showDataPage() {
		if (mAdapter.getCount() == 0) {
			mListView.setVisibility(View.GONE);
			mEffectUtil.showNoDataPageWithDiffImage(R.drawable.nodata_friend_birthday);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mEffectUtil.hideNoDataPage();
		}
	}

	/**
	 * 在 BirthdayActivity 中设置了生日的人从推荐中移除（返回联系人id，没有id时为cid）
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && data != null) {
			String key = data.getStringExtra(getIntentValueTag());
			List<ContactBirthdayBean> list = mAdapter.getList();
			// Walks backwards so remove(i) does not skip the next entry. Every entry matching by
			// id or cid is removed. A null key removes nothing.
			for (int i = list.size() - 1; i >= 0; i--) {
				ContactBirthdayBean bean = list.get(i);
				if (key != null && (key.equals(bean.getId()) || key.equals(bean.getCid()))) {
					list.remove(i);
				}
			}
			mAdapter.notifyDataSetChanged();
			showDataPage();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
