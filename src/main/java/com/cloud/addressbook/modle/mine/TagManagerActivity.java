/*
 * Shows the user's tags as wrapped rows of checkable TagTextViews in the header of an XListView,
 * with a paged list of click records below them. Pages of 20 are posted for to the label-count
 * service, first with no time and later with the oldest loaded time as a cursor, and each response
 * is cached in FinalDb. If a refresh fails, isLocal makes later pages come from that cache
 * instead. Checking tags fills mDeleteList; the save button confirms through NotifyDialog and then
 * posts the delete.
 */
package com.cloud.addressbook.modle.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.adapter.TagAdapter;
import com.cloud.addressbook.modle.bean.ClickBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.UserTagBean;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.widget.ui.TagTextView;
import com.cloud.addressbook.widget.ui.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener and as the confirm dialog's button listener.
 */
public class TagManagerActivity extends BaseTitleActivity implements XListView.IXListViewListener,
		NotifyDialog.OnButtonClickLinstener {

	protected static final String TAG = TagManagerActivity.class
			.getSimpleName();
	private LinearLayout mTagLayout;
	private XListView mXListView;
	/**
	 * Time of the last click row loaded, used as the cursor for the next page.
	 */
	private long mLastTime;
	private CommEffectUtil mCommEffectUtil;
	/**
	 * Current tag list, replaced by each response and handed back to the caller in finishActivity.
	 */
	private ArrayList<UserTagBean> mTagBeans;
	/**
	 * Maps tag id to tag, so click rows read from the cache can be given a tag name.
	 */
	private HashMap<String, UserTagBean> mTagMapBean;
	/**
	 * Tags the user has checked; addView swaps in a new empty list each time the header is
	 * rebuilt, so checks do not survive a redraw.
	 */
	private List<UserTagBean> mDeleteList;
	private TagAdapter mAdapter;
	private NotifyDialog mNotifyDialog;
	/**
	 * Set true when a refresh fails and false when one succeeds; onLoadMore uses it to choose the
	 * cache or the network.
	 */
	private boolean isLocal;
	private FinalDb mFinalDb;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tag_manager_layout);
	}

	@Override
	protected void leftButtonClick() {
		finishActivity();
	}

	@Override
	protected void rightButtonClick() {
		// Save button: with tags checked it asks for confirmation, for example three checked tags
		// fill the alert text with 3.
		if (mDeleteList.size() > 0) {
			mNotifyDialog.setDialogContent(String.format(getString(R.string.tag_delete_alert), mDeleteList.size()));
			mNotifyDialog.show();
		}else {
			ToastUtil.showMsg(R.string.choose_tags_to_del);
		}
	}


	@Override
	protected void initView() {
		setBaseTitle(R.string.tag_manager);
		// Left finish is disabled so the left button goes through leftButtonClick and
		// finishActivity, which sets the result.
		setEnableLeftFinish(false);
		mCommEffectUtil = new CommEffectUtil(findViewById(R.id.nodata_layout));
		SharedPrefrenceUtil.getInstance().getString("user_id");
		mNotifyDialog = new NotifyDialog(getActivity());
		mNotifyDialog.setButtonOnClick(this);
		mFinalDb = DBHelper.getInstance(getActivity()).getFinalDb();
		// The tag rows live in a list header, so they scroll together with the click rows.
		View tagHeadView = View.inflate(getActivity(), R.layout.tag_title_layout, null);
		mTagLayout = (LinearLayout) tagHeadView.findViewById(R.id.tag_layout);
		setRightButtonColor(getResources().getColor(R.color.c1));
		setRightButtonName(R.string.button_save);
		mDeleteList = new ArrayList<UserTagBean>();
		mTagMapBean = new HashMap<String, UserTagBean>();
		mXListView = (XListView) findViewById(R.id.xListView);
		mXListView.addHeaderView(tagHeadView);
		mAdapter = new TagAdapter(getActivity());
		mXListView.setXListViewListener(this);
		mXListView.setAdapter(mAdapter);
		postRefreshTagInfo();
	}

	/**
	 * Requests the first page (count 20, no time) and replaces both the tag header and the click
	 * rows.
	 */
	private void postRefreshTagInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid", SharedPrefrenceUtil.getInstance().getString("user_id"));
			jsonObject.put("count",20);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CommonParser commonParser = new CommonParser(getActivity());
		getFinalHttp().postJson(Constants.ServiceURL.URL_SHOW_LABEL_COUNT, jsonObject, commonParser);
		commonParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {
			@Override
			public void onAsyncEnd(String result, Object[] results, int tag) {
				// A server answer means later pages are fetched over the network.
				isLocal = false;
				JsonResultBean jsonResultBean = ResultUtil.parserJson(result);
				// Continues only when ToastUtil.showMessage returns true for the error field.
				if (ToastUtil.showMessage(getActivity(), jsonResultBean.getError(), true)) {
					try {
						if (TextUtils.isEmpty(jsonResultBean.getResult())) {
							return;
						}
						JSONObject jsonObject = new JSONObject(jsonResultBean.getResult());
						 if (jsonObject.has("labels")) {
								Gson gson = new Gson();
								mTagBeans = gson.fromJson(jsonObject.getString("labels"), 
										new TypeToken<List<UserTagBean>>() {}.getType());
								if (mTagBeans != null) {
									for (UserTagBean userTagBean : mTagBeans) {
										mTagMapBean.put(userTagBean.getId(), userTagBean);
									}
								}
								// Tags are cached so the failure path can rebuild the header
								// offline.
								mFinalDb.saveList(mTagBeans);
								addView(mTagBeans);
						 }
						ArrayList<ClickBean> beans = null;
						if (jsonObject.has("clicks")) {
							 Gson gson = new Gson();
							 beans = gson.fromJson(jsonObject.getString("clicks"), new TypeToken<List<ClickBean>>() {}.getType());
						}
						
						 // With no clicks, the list is cleared. The list also holds the tags in its
						 // header, so it is hidden behind the no-data page only when there are no
						 // tags either.
						 if (beans == null || beans.isEmpty()) {
							 if (mTagBeans == null || mTagBeans.isEmpty()) {
								 mCommEffectUtil.showNoDataPage();
								 mXListView.setVisibility(View.GONE);
							 }
							 mAdapter.cleanAllCell();
							 mAdapter.notifyDataSetChanged();
						 }else {
							if (beans != null && !beans.isEmpty()) {
								mCommEffectUtil.hideNoDataPage();
								mXListView.setVisibility(View.VISIBLE);
								// The last click's time becomes the cursor for the next page.
								mLastTime = beans.get(beans.size() - 1).getTime();
								for (ClickBean clickBean : beans) {
									try {
										// quotes in the id are doubled so the where clause stays intact
										List<UserTagBean> mids = mFinalDb.findAllByWhere(UserTagBean.class, "id = '" + String.valueOf(clickBean.getId()).replace("'", "''")+"'");
										// A click's id is a tag id, so the cached tag supplies its
										// display name.
										if (mids.size() > 0) {
											clickBean.setTagname(mids.get(0).getName());
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// Clicks are cached so findLocalListByTime can page them later.
								mFinalDb.saveList(beans);	
								// setList replaces the rows, while initClickBean appends.
								mAdapter.setList(beans);
								// Exactly 20 rows means a full page, so more may follow; 13 rows,
								// for example, marks the last page.
								if (beans.size() == 20) {
									mXListView.setPullLoadEnable(true);
								}else {
									mXListView.setPullLoadEnable(false);
								}
									
							}
						 }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mXListView.stopRefresh();
				mXListView.stopLoadMore();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				// Falls back to the cache: rows are cleared first, then time 0 reloads the tags
				// and the newest cached page.
				isLocal = true;
				mAdapter.cleanAllCell();
				findLocalListByTime(0);
				mXListView.stopRefresh();
				mXListView.stopLoadMore();
				
			}
		});
	}

	/**
	 * Reads one page of up to 20 cached clicks, newest first. Time 0 is the first page and also
	 * rebuilds the header; any other time keeps only clicks strictly older than it, so the row at
	 * the cursor is not shown twice.
	 */
	private void findLocalListByTime(long time) {
		List<ClickBean> list;
		if (time == 0) {
			mTagBeans = (ArrayList<UserTagBean>) mFinalDb.findAll(UserTagBean.class);
			addView(mTagBeans);
			if (mTagBeans != null) {
				for (UserTagBean userTagBean : mTagBeans) {
					mTagMapBean.put(userTagBean.getId(), userTagBean);
				}
			}
		}
		if (time == 0) {
			list = mFinalDb.findAll(ClickBean.class,
					"time desc limit " + 0 + ","
							+ 20);
		} else {
			list = mFinalDb.findAllByWhere(ClickBean.class, " time<" + time,
					"time desc limit " + 0 + ","
							+ 20); 
		}
		ArrayList<ClickBean> arrayList = (ArrayList<ClickBean>) list;
		initClickBean(arrayList);
	}

	/**
	 * Appends a page of clicks. It enables pull-to-load only for a full page of 20, and names each
	 * click whose id is in mTagMapBean, also setting its beanid from id, cid and flag.
	 */
	private void initClickBean(ArrayList<ClickBean> list) {
		if (list !=null) {
			if (list.size() == 20) {
				mXListView.setPullLoadEnable(true);
			}else {
				mXListView.setPullLoadEnable(false);
			}
			for (ClickBean clickBean : list) {
				if (mTagMapBean.containsKey(clickBean.getId())) {
					clickBean.setTagname(mTagMapBean.get(clickBean.getId()).getName());
					clickBean.setBeanid(clickBean.getId()+clickBean.getCid()+clickBean.getFlag());
				}			
			}
			// An empty page leaves the old cursor in place.
			if (!list.isEmpty()) {
				mLastTime = list.get(list.size()-1).getTime();
			}
			mAdapter.addListCellsAtEnd(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Requests the page of clicks older than time, then appends it through initClickBean and
	 * caches it.
	 */
	private void postMore(long time) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid", SharedPrefrenceUtil.getInstance().getString("user_id"));
			jsonObject.put("time",time);
			jsonObject.put("count",20);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CommonParser commonParser = new CommonParser(getActivity());
		commonParser.setBackgroundDataListener(new AsyncAjax.OnBackGroundDataListener() {
			
			@Override
			public void onDataParser(String data) {
			}
		});
		commonParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {
			@Override
			public void onAsyncEnd(String result, Object[] results, int tag) {
				JsonResultBean jsonResultBean = ResultUtil.parserJson(result);
				if (ToastUtil.showMessage(getActivity(), jsonResultBean.getError(), true)) {
					try {
						if (TextUtils.isEmpty(jsonResultBean.getResult())) {
							// An empty result means no more pages, so loading more is turned off.
							mXListView.setPullLoadEnable(false);
							mXListView.stopRefresh();
							mXListView.stopLoadMore();
							return;
						}
						JSONObject jsonObject = new JSONObject(jsonResultBean.getResult());
						if (jsonObject.has("labels")) {
							Gson gson = new Gson();
							mTagBeans = gson.fromJson(jsonObject.getString("labels"), 
									new TypeToken<List<UserTagBean>>() {}.getType());
							if (mTagBeans != null) {
								for (UserTagBean userTagBean : mTagBeans) {
									mTagMapBean.put(userTagBean.getId(), userTagBean);
								}
							}
							// Redrawing the header here also clears any tags the user had checked.
							addView(mTagBeans);
							mFinalDb.saveList(mTagBeans);
						}
						ArrayList<ClickBean> beans = null;
						if (jsonObject.has("clicks")) {
							Gson gson = new Gson();
							beans = gson.fromJson(jsonObject.getString("clicks"), 
									new TypeToken<List<ClickBean>>() {}.getType());
						}
						if (beans !=null) {
							if (!beans.isEmpty()) {
								mLastTime = beans.get(beans.size() -1).getTime();
							}
							initClickBean(beans);
							for (ClickBean clickBean : beans) {
								mFinalDb.save(clickBean);
							}
							mFinalDb.saveList(beans);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mXListView.stopRefresh();
				mXListView.stopLoadMore();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				
				mXListView.stopLoadMore();
			}
		});
		getFinalHttp().postJson(Constants.ServiceURL.URL_SHOW_LABEL_COUNT, jsonObject, commonParser);
		
	}

	/**
	 * Posts the checked tags as a JSON array of {"id": ...} objects. If the answer has no error,
	 * each tag is removed from the DB and from mTagBeans, and the header is redrawn. The activity
	 * then finishes, whether or not the answer had an error. On network failure only the progress
	 * dialog closes and the screen stays.
	 */
	private void postDeleteTag(final List<UserTagBean> deleteList) {
		JSONArray ids = new JSONArray();
		for (UserTagBean userTagBean : deleteList) {
			try {
				JSONObject jo = new JSONObject();
				jo.put("id", userTagBean.getId());
				ids.put(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		getFinalHttp().postJsonArray(Constants.ServiceURL.URL_DELET_LABEL, ids,
				new AjaxCallBack<String>() {
					
					@Override
					public void onStart() {
						super.onStart();
						getDialog().show();
					}
					
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						JsonResultBean jsonResultBean = ResultUtil.parserJson(t);
						if (ToastUtil.showMessage(getActivity(), jsonResultBean.getError(), true)) {
							for (UserTagBean userTagBean : deleteList) {
								mFinalDb.delete(userTagBean);
								// The entries are the very instances held in mTagBeans, because
								// addView built the checkable views from that list.
								mTagBeans.remove(userTagBean);
							}
							if (mTagBeans == null || mTagBeans.isEmpty()) {
								 mCommEffectUtil.showNoDataPage();
								 mXListView.setVisibility(View.GONE);								 
								 setLeftAndRightButtonIsVisibale(true, false);
							 }else {
								 mCommEffectUtil.hideNoDataPage();
							}
							mDeleteList.clear();
							setRightButtonColor(getResources().getColor(R.color.c1));
							addView(mTagBeans);
						}
						getDialog().dismiss();
						// finish() is called directly, so the tagBeans result from finishActivity
						// is not set on this path.
						getActivity().finish();
					};

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						getDialog().dismiss();
					}

				});
	}

	/**
	 * Wraps tags into rows. The budget is the screen width minus twice tag_pannding. Each tag's
	 * formatText width is added to a running total, and a new row starts on the first tag or when
	 * the total passes the budget. The total then restarts at that tag's width minus
	 * text_pannding, because the first tag in a row has no left margin. With a budget of 1000,
	 * text_pannding 10 and widths 400, 400, 300, the totals are 390 then 790 in row one, then
	 * 1090, which starts row two at 290.
	 */
	private void addView(List<UserTagBean> list) {
		mTagLayout.removeAllViews();
		mDeleteList = new ArrayList<UserTagBean>();
		DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		int lengh = 0;
		int outsideLayout = dm.widthPixels-getResources().getDimensionPixelSize(R.dimen.tag_pannding)*2;
		LinearLayout tempLinearLayout = null;
		if (list !=null) {
			for (int i=0;i<list.size();i++) {
				UserTagBean content = list.get(i);
				int formatLengh = formatText(content.getName(), content.getCount()+"");
				lengh += formatLengh;
				if (lengh > outsideLayout || i==0) {
					lengh = formatLengh-getResources().getDimensionPixelSize(R.dimen.text_pannding);
					tempLinearLayout = getLinearLayout();
					mTagLayout.addView(tempLinearLayout);
					tempLinearLayout.addView(getTextView(content, false));
				}else {
					tempLinearLayout.addView(getTextView(content, true));
				}
			}
		}
	}

	/**
	 * Tags after the first in a row get a text_pannding left margin. Checking a tag adds it to
	 * mDeleteList and sets the save colour to c0; unchecking the last one sets c1 again.
	 */
	private View getTextView(final UserTagBean tagBean, boolean isMarge) {
		TagTextView tagTextView =  new TagTextView(getActivity());
		tagTextView.setText(tagBean.getName());
		tagTextView.setCheck(false);
		if (isMarge) {
			LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textViewLayoutParams.leftMargin = getResources().getDimensionPixelSize(
					R.dimen.text_pannding);
			tagTextView.setLayoutParams(textViewLayoutParams);
		}
		tagTextView.setOnCheckedChangeListener(new TagTextView.OnCheckChangeListener() {
			
			@Override
			public void onChangedListener(View view, boolean isCheck) {
				if (isCheck) {
					setRightButtonColor(getResources().getColor(R.color.c0));
					mDeleteList.add(tagBean);
				}else {
					mDeleteList.remove(tagBean);
					if (mDeleteList !=null && mDeleteList.isEmpty()) {
						setRightButtonColor(getResources().getColor(R.color.c1));
					}
				}
			}
		});
		return tagTextView;
	}

	/**
	 * The top margin is set on the same params object after it is attached, so it still applies
	 * when the row is laid out.
	 */
	private LinearLayout getLinearLayout() {
		LinearLayout linearLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(layoutParams);
		layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.tag_pannding);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		return linearLayout;
	}

	/**
	 * Estimates a tag's width as the measured text at text_format_size plus three times
	 * text_pannding: two for the tag's own padding and one for the margin before it. For example,
	 * text 100px wide with padding 10 gives 130.
	 */
	private int formatText(String text,String countText) {
		TextPaint textPaint = new TextPaint();
		Rect r = new Rect();
		textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_format_size));
		textPaint.getTextBounds(text, 0, text.length(), r);
		 float titleWidth = textPaint.measureText(text);
		 int width = (int) titleWidth;
		 width += getResources().getDimensionPixelSize(R.dimen.text_pannding)*2;
		 width += getResources().getDimensionPixelSize(R.dimen.text_pannding);
		return width;
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		postRefreshTagInfo();
	}
	/**
	 * 上拉刷新
	 */
	@Override
	public void onLoadMore() {
		System.out.println("=========================");
		// After a failed refresh, pages keep coming from the cache until a refresh succeeds.
		if (isLocal) {
			findLocalListByTime(mLastTime);
		}else {
			postMore(mLastTime);
		}
	}

	@Override
	public void onLeftDialogButtonClick() {
		finishActivity();
	}

	@Override
	public void onRightDialogButtonClick() {
		// Confirmed: deletes the checked tags.
		postDeleteTag(mDeleteList);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking, paired with the calls in onPause.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHolder = false;
		// Back is consumed by returning true, so finishActivity sets the result before finishing;
		// other keys return false.
		if (keyCode  == KeyEvent.KEYCODE_BACK ) {
			finishActivity();
			isHolder = true;
		}
		return isHolder;
	}

	/**
	 * Returns RESULT_OK with the current tags under "tagBeans" when a list has been loaded.
	 */
	private void finishActivity() {
		Intent data = new Intent();
		if (mTagBeans != null) {
			data.putExtra("tagBeans", mTagBeans);
		}
		setResult(Activity.RESULT_OK,data);
		finish();
	}
}
