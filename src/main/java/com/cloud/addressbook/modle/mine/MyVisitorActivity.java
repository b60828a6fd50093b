/*
 * Lists visitors to the user from the server, with pull-to-refresh and load-more. Tapping a
 * visitor opens their contact card. The field action is set by the list listener before postNet,
 * and the result callback uses it to decide whether rows replace or extend the adapter.
 * mVisitTime, the time of the last item in the latest non-empty result, is the offset for the next
 * load-more. Every fetch result, even an empty one, clears the "my_visitor_action" preference flag
 * and saves the sync time under "user_visitor_sync_time". A tap marks the visitor as seen locally,
 * posts its id to the cancel-notification URL, and may clear that flag once every row is marked.
 */
package com.cloud.addressbook.modle.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.async.parser.VisitorParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.constant.PersonType;
import com.cloud.addressbook.modle.adapter.MyVisitorAdapter;
import com.cloud.addressbook.modle.bean.VisitorBean;
import com.cloud.addressbook.modle.contactscard.ContactInfoActivity;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.widget.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 我的访客界面
 */
public class MyVisitorActivity extends BaseTitleActivity {
    protected static final String TAG = MyVisitorActivity.class.getSimpleName();
    private final int REFRESH_LIST = 1;
    /**
     * Threshold for enabling load-more, while each request asks for 50. A result of 25 items
     * enables it and a result of 19 disables it.
     */
    private final int mRefreshMaxCount = 20;
    private final int MORE_LIST = 2;
    private XListView mXListView;
    private long mRefreshTime;
    private MyVisitorAdapter mMyActiveAdapter;
    private VisitorParser mVisitorParser;
    private CommEffectUtil mEffectUtil;
    private CommonParser mClearNotificationParser;
    /**
     * Offset for load-more. It is updated only by non-empty results and stays 0 until the first
     * one.
     */
    private long mVisitTime;
    /**
     * Starts at the int default 0, which is neither tag. The first load from initView therefore
     * takes the append branch in onAsyncEnd.
     */
    private int action;

    @Override
    protected void onTitleActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.my_visitor_layout);
    }

    @Override
    protected void leftButtonClick() {

    }

    @Override
    protected void rightButtonClick() {

    }

    @Override
    protected void initView() {
        setBaseTitle(R.string.my_visitor);
        // Set once here and not changed anywhere in this class, so the caller gets RESULT_OK
        // however the screen is closed.
        setResult(Activity.RESULT_OK);
        mXListView = (XListView) findViewById(R.id.listView);
        mEffectUtil = new CommEffectUtil(findViewById(R.id.nodata_layout));
        /***************************************************
         * 使用自定义的Adapter
         ***************************************************/
        mMyActiveAdapter = new MyVisitorAdapter(getActivity());
        mXListView.setPullLoadEnable(false);
        mVisitorParser = new VisitorParser(getActivity());
        mVisitorParser.setDialogShow(false);
        mXListView.setFooterDividersEnabled(false);
        mXListView.setPullRefreshEnable(true);
        mClearNotificationParser = new CommonParser(getActivity());
        mXListView.setAdapter(mMyActiveAdapter);
        bindListener();
        postNet(0);

    }

    private void bindListener() {
        mXListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                action = REFRESH_LIST;
                postNet(0);

            }

            @Override
            public void onLoadMore() {
                action = MORE_LIST;
                postNet(mVisitTime);

            }

        });

        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position - 1 allows for the XListView header row at index 0. A tap on the header
                // or footer falls outside the list and is ignored.
                if (position < 1 || position > mMyActiveAdapter.getCount()) {
                    return;
                }
                LogUtil.showE(TAG + "---position:" + position + "---Bean:" + mMyActiveAdapter.getListBean(position - 1));
                VisitorBean v = (VisitorBean) mMyActiveAdapter.getListBean(position - 1);
                // Marked as seen locally right away. The server call in markHasRead is not waited
                // on.
                v.setSeetype(1);
                markHasRead(v.getId());
                unReadCheck();
                mMyActiveAdapter.notifyDataSetChanged();
                Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
                intent.putExtra("userId", v.getVid());
                intent.putExtra("type_name", PersonType.CONTACT_REGISTERED
                        .value());
                intent.putExtra("int_value_key", v.getColor());
                startActivity(intent);
            }

            // Counts rows whose seetype is 1. Only when that count equals the row count is
            // "my_visitor_action" cleared. With 3 rows and 2 marked nothing changes. An empty list
            // gives 0 == 0 and clears the flag.
            private void unReadCheck() {
                List<VisitorBean> list = mMyActiveAdapter.getList();
                int unReadCounter = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getSeetype() == 1) {
                        unReadCounter += 1;
                    }
                }

                if (unReadCounter == list.size()) {
                    SharedPrefrenceUtil.getInstance().setBoolean("my_visitor_action",false);

                }
            }

        });

        mVisitorParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<List<VisitorBean>, Object>() {
            @Override
            public void onAsyncEnd(List<VisitorBean> result, Object[] results, int tag) {
                // Cleared on every successful fetch, whatever the result holds.
                SharedPrefrenceUtil.getInstance().setBoolean("my_visitor_action",false);
                mRefreshTime = System.currentTimeMillis();
                // Unlike the activity list, the label is updated here in the callback rather than
                // before the next request.
                mXListView.setRefreshTime(DateUtil.getDate(new Date(mRefreshTime)));
                SharedPrefrenceUtil.getInstance().setLong("user_visitor_sync_time",mRefreshTime);

                if (result != null && !result.isEmpty()) {
                    mEffectUtil.hideNoDataPage();
                    // The last item's time becomes the offset for the next load-more.
                    mVisitTime = result.get(result.size() - 1).getTime();
                    if (result.size() < mRefreshMaxCount) {
                        mXListView.setPullLoadEnable(false);
                    } else {

                        mXListView.setPullLoadEnable(true);

                    }
                    // 刷新
                    if (action == REFRESH_LIST) {
                        mMyActiveAdapter.setList(result);

                    } else {
                        // 加载更多

                        mMyActiveAdapter.addListCellsAtEnd(result);

                    }

                    mMyActiveAdapter.notifyDataSetChanged();
                    stopRefrenshList();

                } else {
                    // An empty result replaces nothing. Rows already shown stay, and the list is
                    // hidden only when the adapter has no rows.
                    if (mMyActiveAdapter.getCount() == 0) {
                        mEffectUtil.showNoDataPageWithDiffImage(R.drawable.nodata_myvisitor);
                        mXListView.setVisibility(View.GONE);
                    }
                    stopRefrenshList();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
                mXListView.stopRefresh();
                mXListView.stopLoadMore();
                if (mMyActiveAdapter.getCount() == 0) {
                    mEffectUtil.showNoDataPageWithDiffImage(R.drawable.nodata_myvisitor);
                    mXListView.setVisibility(View.GONE);
                }
            }
        });

        mClearNotificationParser
                .setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

                    @Override
                    public void onAsyncEnd(String result, Object[] results, int tag) {

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg, int tag) {

                    }
                });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the rows when returning to this screen, for example from the contact card, so
        // seen-state changes made in the tap handler show.
        if (mMyActiveAdapter != null) {
            mMyActiveAdapter.notifyDataSetChanged();

        }
    }

    private void stopRefrenshList() {
        mXListView.stopRefresh();
        mXListView.stopLoadMore();

    }

    /**
     * Request body is {"time": time, "count": 50}. Offset 0 fetches from the start, and mVisitTime
     * continues a load-more.
     */
    private void postNet(long time) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", time);
            jsonObject.put("count", 50);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getFinalHttp().postJson(Constants.ServiceURL.URL_SYNC_VISITOR,
                jsonObject, mVisitorParser);

    }

    /**
     * Posts a one-element array of the form [{"id": id}] with a new CommonParser each call. Any
     * exception is caught and printed, so the tap handler still goes on to open the contact card.
     */
    private void markHasRead(String id) {
        JSONObject obj = new JSONObject();
        try {
            JSONArray arr = new JSONArray();
            obj.put("id", id);
            arr.put(obj);
            getFinalHttp().postJsonArray(
                    Constants.ServiceURL.URL_CANCEL_VISITOR_NOTIFICATION, arr,
                    new CommonParser(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Umeng page timing keyed by TAG, paired with the end calls in onPause.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }
}
