/*
 * Shows business cards found nearby while a radar animation plays. On creation it asks for a
 * single location fix. A successful fix creates a CDTimer that carries the coordinates and posts a
 * polling request every two seconds for up to twelve seconds, sending the coordinates only with
 * the first request. Each response updates mCardList and refreshes the shared adapter through
 * reFreshAdapter, while resetViews decides from mCardList whether the list or the not-found text
 * is shown. The radar's dismiss callback cancels the timer, and tapping the not-found text swaps
 * the frame back to HandOutFragment.
 */
package com.cloud.addressbook.modle.discovery.handout;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.HandOutBizCardParser;
import com.cloud.addressbook.base.ui.BaseTitleFragment;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.constant.PersonType;
import com.cloud.addressbook.modle.adapter.BusinessCardAdapter;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.contactscard.ContactInfoActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.LocationUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.widget.ui.RadarWidget;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class CardListFragment extends BaseTitleFragment {
    protected static final String TAG = CardListFragment.class.getSimpleName();
    protected static final double MOCK_LONGITUDE = 116.4166;
    protected static final double MOCK_LATITUDE = 40.034669;
    /**
     * Sent as the "distance" parameter on every poll, not only the first.
     */
    private static final double DISTANCE_RANGE = 0.2;
    private ListView mBizCardList;
    private RadarWidget mRadarWidget;
    protected BusinessCardAdapter mAdapter;
    private LocationUtil mLocationUtil;
    /**
     * Stays null until the first successful location fix, so every use goes through
     * cancelSyncTimer's null check.
     */
    private CDTimer mTimer;
    /**
     * Holds the last list the server returned. resetViews reads this field rather than the list
     * passed to reFreshAdapter, so visibility follows the raw response even when the adapter shows
     * a deduplicated copy.
     */
    private List<ContactListBean> mCardList;
    private FinalHttp mHttpUtil;
    /**
     * Assigned inside the CDTimer constructor, so it is null until a timer exists.
     */
    private HandOutBizCardParser mPollingParser;
    private TextView mNotfound_tv;
    private TextView mSubTitle_tv;
    private TextView mResult_tv;
    private LocationListener mLocListener = new LocationListener();

    @Override
    public int setCurrentView() {
        return R.layout.handout_cardlist_layout;
    }

    @Override
    public void onFragmentCreate() {
        mBizCardList = (ListView) findViewById(R.id.card_list_lv);
        mNotfound_tv = (TextView) findViewById(R.id.handout_notfound_tv);
        mSubTitle_tv = (TextView) findViewById(R.id.subtitle_tv);
        mResult_tv = (TextView) findViewById(R.id.result_tv);
        mHttpUtil = new FinalHttp(getActivity());
        mRadarWidget = new RadarWidget(getActivity());
        // 显示动画
        mRadarWidget.show();
        mLocationUtil = new LocationUtil(getActivity());
        mLocationUtil.setLocationListener(mLocListener);
        // Polling is never started here; it starts only when the listener receives a successful
        // fix.
        mLocationUtil.requestLocationOnce();
        mCardList = new ArrayList<ContactListBean>();
        bindListener();

    }

    @Override
    public void onStart() {
        super.onStart();
        // The sound is restarted on each onStart and stopped in onStop, so it plays only while the
        // fragment is started.
        mRadarWidget.restartSound();
    }

    /**
     * Builds sample contacts with index-suffixed fields. A mockSize of 0 yields 9 entries; a
     * mockSize of 3 yields indices 0 to 2, where even indices get 1 and one district string and
     * odd indices get 0 and the other.
     */
    protected List<ContactListBean> initMockData(int mockSize) {
        int size = 9;
        List<ContactListBean> mList = new ArrayList<ContactListBean>();
        for (int index = 0; index < (mockSize == 0 ? size : mockSize); index++) {
            String name = "用户" + index;
            String mobile = "1380013800" + index;
            String company = "公司名称有限有限有限有限有限有限有限有限有限有限" + index;
            String postTitle = "职位" + index;
            ContactListBean bean = new ContactListBean(name, mobile, company, postTitle, index % 2 == 0 ? 1 : 0, "邮箱地址" + index, index % 2 == 0 ? "北京海淀" : "北京朝阳");
            mList.add(bean);
        }
        return mList;
    }

    @Override
    public void onStop() {
        super.onStop();
        mRadarWidget.stopSound();
    }

    /**
     * Creates the adapter on the first call and only swaps its list afterwards, so the ListView
     * keeps one adapter. It then writes the result count and scrolls to the newest row.
     */
    private void reFreshAdapter(List<ContactListBean> list) {
        resetViews();
        if (mAdapter == null) {
            mAdapter = new BusinessCardAdapter(getActivity(), list);
            mBizCardList.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
            mAdapter.notifyDataSetChanged();
        }

        // A null or empty list shows a count of 0. Five cards show 5 and call setSelection(4), the
        // last position.
        if (list == null || list.size() < 1) {
            mResult_tv.setText(String.format(getString(R.string.radar_hint), 0));
        } else {
            mResult_tv.setText(String.format(getString(R.string.radar_hint), list.size()));
            mBizCardList.setSelection(list.size() - 1);
        }
    }

    /**
     * Empty or null mCardList shows only the not-found text; otherwise the list and subtitle are
     * shown and the not-found text is removed.
     */
    private void resetViews() {
        mNotfound_tv.setVisibility(mCardList == null || mCardList.isEmpty() ? View.VISIBLE : View.GONE);
        mBizCardList.setVisibility(mCardList == null || mCardList.isEmpty() ? View.GONE : View.VISIBLE);
        mSubTitle_tv.setVisibility(mCardList == null || mCardList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void bindListener() {
        mBizCardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
                intent.putExtra("type_name", PersonType.CONTACT_REGISTERED.value());
                // The click handler indexes the adapter's list, which holds the rows as shown.
                intent.putExtra("userId", mAdapter.getList().get(position).getCid());
                intent.putExtra("int_value_key", mAdapter.getList().get(position).getColor());
                startActivity(intent);
            }
        });
        // Dismissal always stops polling. With no adapter yet, only visibility is updated; with an
        // empty adapter list, reFreshAdapter runs again to show a count of 0.
        mRadarWidget.setOnDismissListener(new RadarWidget.OnDismissListener() {

            @Override
            public void onDismiss() {
                cancelSyncTimer();
                if (mAdapter == null) {
                    resetViews();
                } else if (mAdapter.getList() == null || mAdapter.getList().isEmpty()) {
                    reFreshAdapter(mAdapter.getList());
                }

            }
        });
        // Added to the back stack so that back returns from the hand-out screen to this list.
        mNotfound_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                HandOutFragment mHandOutFragment = new HandOutFragment();
                trans.replace(R.id.frameLayout, mHandOutFragment);
                trans.addToBackStack(mHandOutFragment.getClass().getSimpleName());
                trans.commit();
            }
        });
    }

    /**
     * The timer is cancelled on every back press, but back is consumed only when a showing radar
     * was dismissed; otherwise the host handles it.
     */
    @Override
    public boolean handleBackPressed() {
        LogUtil.showE(getClass().getSimpleName() + "-handleBackPressed");
        boolean handledBack = false;
        cancelSyncTimer();
        if (mRadarWidget != null && mRadarWidget.isShowing()) {
            mRadarWidget.dismiss();
            handledBack = true;
        }

        return handledBack;
    }

    private void cancelSyncTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            LogUtil.showI(getClass().getSimpleName() + "--mTimer.cancel");
        }
    }

    /**
     * Drives the polling: 12000 ms total with 2000 ms ticks gives a request roughly every two
     * seconds. It shares mPollingParser, mCardList and the views with the outer fragment.
     */
    protected class CDTimer extends CountDownTimer {
        protected static final int MILLIS_IN_FUTURE = 12000;
        protected static final int COUNTDOWN_INTERVAL = 2000;
        /**
         * Cleared after the first request so that later requests carry only the distance.
         */
        protected boolean firstPoll = true;
        private int counter = 10;
        /**
         * Gate that keeps at most one request in flight; a tick that arrives while it is false
         * sends nothing.
         */
        protected boolean previousEnded = true;
        private double longitude;
        private double latitude;

        public CDTimer() {
            super(MILLIS_IN_FUTURE, COUNTDOWN_INTERVAL);
            mPollingParser = new HandOutBizCardParser(getActivity());
            mPollingParser.setDialogShow(false);
            mPollingParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<ContactListBean, Object>() {
                @Override
                public void onAsyncEnd(ContactListBean result, Object[] results, int tag) {
                    // Reopened before the response is processed, so the next tick may post even if
                    // the code below throws.
                    previousEnded = true;
                    // A non-empty first result is taken as the new card list. It replaces
                    // mCardList before deduplication, and the adapter gets an order-preserving
                    // copy without duplicates.
                    if (null != results[0] && !TextUtils.isEmpty(results[0].toString())) {
                        mCardList = (List<ContactListBean>) results[0];
                        if (null != mCardList && !mCardList.isEmpty()) {
                            reFreshAdapter(CheckUtil.removeDuplicateWithOrder(mCardList));
                        }
                    } else if (null != mCardList && !mCardList.isEmpty()) {
                        reFreshAdapter(mCardList);
                        // 数字变色
                        mResult_tv.setText(CommEffectUtil.highLightString(String.valueOf(mCardList.size()),
                                String.format(getString(R.string.radar_hint), mCardList.size()),
                                getResources().getColor(R.color.c2), getActivity()));
                    } else {
                        mResult_tv.setText(getString(R.string.radar_hint_fixed));
                    }
                    counter++;
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
                    // Visibility follows whatever mCardList held before the failure, then the
                    // radar is hidden.
                    resetViews();
                    mRadarWidget.dismiss();
                }
            });
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            if (previousEnded) {
                previousEnded = false;
                JSONObject param = new JSONObject();
                try {
                    // 坐标只在第一次轮询时发送
                    if (firstPoll) {
                        param.put("x", longitude);
                        param.put("y", latitude);
                        firstPoll = false;
                    }
                    param.put("distance", DISTANCE_RANGE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mHttpUtil.postJson(Constants.ServiceURL.URL_HAND_OUT_BIZ_CARD, param, mPollingParser);
            }

        }

        @Override
        public void onFinish() {
            mRadarWidget.dismiss();
            reFreshAdapter(mCardList);
            LogUtil.showI(getClass().getSimpleName() + "--onFinish");
        }
    }

    @Override
    public void onDestroy() {
        // Cancelled before super.onDestroy so no further tick posts requests or updates views of a
        // destroyed fragment.
        cancelSyncTimer();
        mLocationUtil.stopLocation();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so each visible period is reported as one page view.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Only the AMapLocation overload acts; the plain Location callbacks are left empty.
     */
    class LocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onLocationChanged(AMapLocation location) {
            // An error code of 0 is treated as success: a new timer receives the coordinates and
            // starts polling. Any other code only shows a toast, and no polling starts.
            if (location.getAMapException().getErrorCode() == 0) {
                mTimer = new CDTimer();
                mTimer.setLongitude(location.getLongitude());
                mTimer.setLatitude(location.getLatitude());
                mTimer.start();

            } else {
                ToastUtil.showMsg(getString(R.string.get_location_failed));
            }
        }
    }
}
