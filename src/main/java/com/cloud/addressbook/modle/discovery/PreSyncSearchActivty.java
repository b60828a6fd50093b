package com.cloud.addressbook.modle.discovery;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.AddContactParser;
import com.cloud.addressbook.base.interf.AsyncTaskInterface;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.adapter.RecycleAdapter;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.modle.bean.RecycleContactBean;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.DeviceContactUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 回收站搜索：在回收站已加载的联系人中按姓名或号码查找，选中后恢复
 */
public class PreSyncSearchActivty extends BaseTitleActivity {

	protected static final String TAG = PreSyncSearchActivty.class.getSimpleName();

	private EditText mInputBox;
	private ListView mResultList;
	private RecycleAdapter mAdapter;
	private CommEffectUtil mEffectUtil;
	private AddContactParser mAddRecContactParser;
	// 回收站传入的全部联系人
	private List<RecycleContactBean> mAllList;
	private List<RecycleContactBean> mRecoverList;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.search_contact_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {
		// Only rows selected in the current search results are recovered. An empty selection shows
		// a toast and sends nothing.
		mRecoverList = mAdapter.getSelectedList();
		if (mRecoverList.isEmpty()) {
			ToastUtil.showMsg(R.string.need_select_recover_alert);
			return;
		}
		showBaseDialog();
		// Beans are converted and the upload JSON is built in runBackGround. threadCallBack gets
		// that result. A null result closes the dialog without uploading.
		postRunable(new AsyncTaskInterface() {

			@Override
			public void threadCallBack(int flag, Object object) {
				if (object != null) {
					getFinalHttp().postJsonArray(Constants.ServiceURL.URL_ADD_CONTACT_TO_SERVER, (JSONArray) object,
							mAddRecContactParser);
				} else {
					dismissBaseDialog();
				}
			}

			@Override
			public Object runBackGround() {
				List<ContactBean> cList = new ArrayList<ContactBean>();
				for (RecycleContactBean bean : mRecoverList) {
					cList.add(bean.toContactBean());
				}
				return DeviceContactUtil.prepareUploadJSONViaList(getActivity(), cList);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initView() {
		setBaseTitle(R.string.recycle_station);
		setRightButtonName(R.string.recover);
		mInputBox = (EditText) findViewById(R.id.input_box_et);
		mResultList = (ListView) findViewById(R.id.result_lv);
		mEffectUtil = new CommEffectUtil(findViewById(R.id.nodata_layout));
		// Without the extra the list is empty, so every search finds nothing.
		mAllList = getIntent().hasExtra("entity_key")
				? (List<RecycleContactBean>) getIntent().getSerializableExtra("entity_key")
				: new ArrayList<RecycleContactBean>();
		mAdapter = new RecycleAdapter(getActivity(), new ArrayList<RecycleContactBean>());
		mResultList.setAdapter(mAdapter);
		mAddRecContactParser = new AddContactParser(getActivity());
		// The page's own dialog, opened in rightButtonClick, already covers this request.
		mAddRecContactParser.setDialogShow(false);
		mAddRecContactParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<Object, Object>() {

			@Override
			public void onAsyncEnd(Object result, Object[] results, int tag) {
				dismissBaseDialog();
				// Recovered contacts leave both the full list and the shown results, so later
				// searches don't offer them again.
				mAllList.removeAll(mRecoverList);
				mAdapter.getList().removeAll(mRecoverList);
				mAdapter.clearSelected();
				ToastUtil.showMsg(R.string.recver_successed);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				dismissBaseDialog();
			}
		});
		mInputBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString().trim());
			}
		});
	}

	/**
	 * 姓名包含关键字或任一号码包含关键字即为匹配
	 */
	private void search(String key) {
		List<RecycleContactBean> result = new ArrayList<RecycleContactBean>();
		if (!TextUtils.isEmpty(key)) {
			for (RecycleContactBean bean : mAllList) {
				boolean matched = bean.getUsername() != null && bean.getUsername().toLowerCase().contains(key.toLowerCase());
				if (!matched && bean.getPhones() != null) {
					for (PhoneBean phone : bean.getPhones()) {
						if (phone.getPhone() != null && phone.getPhone().contains(key)) {
							matched = true;
							break;
						}
					}
				}
				if (matched) {
					result.add(bean);
				}
			}
		}
		mAdapter.setList(result);
		// The selection is cleared on every search, so it only ever covers rows currently shown.
		mAdapter.clearSelected();
		if (result.isEmpty() && !TextUtils.isEmpty(key)) {
			mEffectUtil.showNoDataPageWithMsg(R.string.s1_search_no_result);
		} else {
			mEffectUtil.hideNoDataPage();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
}
