/*
 * Area picker that shows a list of areas from the "country_list" resources plus a row filled with
 * the device's current city and district. initView builds the list, choosing it from the area
 * string passed in the intent, and starts AMap location updates. The first non-null fix fills the
 * row, stops and destroys the location manager, and makes the row clickable. A click posts the
 * located area to the user-info edit URL. When the parser reports completion, the click returns to
 * PersonDetailActivity with CLEAR_TOP. stopLocation also runs from onDestroy and copes with a
 * manager that is already null.
 */
package com.cloud.addressbook.modle.mine;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.adapter.AreaAdatpter;
import com.cloud.addressbook.modle.bean.AreaBean;
import com.cloud.addressbook.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaActivity extends BaseTitleActivity implements AMapLocationListener {

	protected static final String TAG = AreaActivity.class.getSimpleName();
	/**
	 * Null before initView and set back to null by stopLocation, so a later call does not touch a
	 * destroyed manager.
	 */
	private LocationManagerProxy aMapLocManager = null;
	private ListView mListView;
	private AreaAdatpter mAreaAdatpter;
	private AMapLocation aMapLocation;
	private ProgressBar mProgressBar;
	private TextView mAreaText;
	private LinearLayout mAreaLayout;
	private CommonParser mCommenParser;
	/**
	 * "city district" text from the fix; it is sent as the "area" value.
	 */
	private String mLocalInfo;
	private String mArea;
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.area_activity);
	}

	@Override
	protected void leftButtonClick() {
		
	}

	@Override
	protected void rightButtonClick() {
		
	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.area);
		// 初始化定位
		aMapLocManager = LocationManagerProxy.getInstance(this);
		aMapLocManager.setGpsEnable(true);
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
		mAreaText = (TextView)findViewById(R.id.area_text);
		mListView = (ListView)findViewById(R.id.listView);
		mAreaLayout = (LinearLayout)findViewById(R.id.area_layout);
		mArea = getIntent().getStringExtra(getIntentValueTag());
		mAreaAdatpter = new AreaAdatpter(getActivity());
		List<AreaBean> areaBeans;
        // A null or empty area falls to the plain list below. Otherwise only the first
        // space-separated word is used; for example, "A B" passes "A" as the third argument.
        if (!TextUtils.isEmpty(mArea)) {
            String[] areas =  mArea.split(" ");
			areaBeans = ToolsUtil.getResStringList(getActivity(),"country_list", areas[0]);
			boolean isInclud = false;
			for (AreaBean bean : areaBeans) {
			    if(bean.isSelect()){
                    isInclud = true;
                }
			}
			// If no bean came back selected and "A" resolves to a non-zero resource id, the list
			// is rebuilt using the R.string.china text instead. A zero id keeps the unselected
			// list.
			if(!isInclud){
                int value = ToolsUtil.getResId(getActivity(), areas[0]);
                if(value != 0){
                    areaBeans = ToolsUtil.getResStringList(getActivity(),"country_list", getString(R.string.china));
                }
            }
        }
		else {
            areaBeans = ToolsUtil.getResStringList(getActivity(),"country_list");
        }
		// The adapter gets the whole intent string, not just the first word.
		mAreaAdatpter.setSelectItem(mArea);
		mAreaAdatpter.setList(areaBeans);
		mCommenParser = new CommonParser(getActivity());
		// Asks the "lbs" provider for updates with 2000 and 10 as the time and distance arguments,
		// delivered to this activity.
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
		mListView.setAdapter(mAreaAdatpter);
	}

	/**
	 * The plain android.location callbacks from the listener interface do nothing; only the
	 * AMapLocation overload below acts.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			aMapLocation = location;
			// For example, city "X" and district "Y" give "X Y". StringBuilder appends a null part
			// as the text "null".
			mLocalInfo = new StringBuilder().append(location.getCity()).append(" ").append(location.getDistrict()).toString();
			mProgressBar.setVisibility(View.GONE);
			// Updates stop after the first fix, so the row text and the click handler are set
			// once.
			stopLocation();
			mAreaText.setText(mLocalInfo);
			mAreaLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("area", mLocalInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The parser is a shared field, so each click replaces its listener with a new
					// one.
					getFinalHttp().postJson(Constants.ServiceURL.URL_USER_INFO_EDIT, jsonObject, mCommenParser);
					mCommenParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {
						
						@Override
						public void onAsyncEnd(String info, Object[] cookie, int parserTag) {
							// Runs on any completion without inspecting info. CLEAR_TOP returns to
							// an existing PersonDetailActivity and removes the activities above
							// it. Failures are ignored, leaving the user on this screen.
							Intent intent = new Intent(getActivity(), PersonDetailActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            				getActivity().startActivity(intent);
							
						}
						
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg, int parserTag) {
							
						}
					});
				}
			});
		}
	}
	
	/**
	 * 销毁定位
	 */
	private void stopLocation() {
		// Guarded because this can run twice, once after the fix and again in onDestroy. The
		// second call only reassigns null.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the adapter's selected area name each time the screen comes back to the
		// foreground.
		mAreaAdatpter.setSelectAreaName("");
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
