/*
 * Shows the user's own activity entries in a list that loads pages from the server and lets each
 * row be deleted with a swipe. initView sets up two parsers. The fetch parser carries a tag,
 * REFRESH_LIST or MORE_LIST, and the result callback uses it to either replace the adapter list or
 * append to it. The delete parser carries the row position as param 0, so its callback can remove
 * that row once the server replies. postNet sends a time offset with a count of 50: 0 for the
 * first load and for refresh, and the last row's time for load-more. mRefreshTime is set by each
 * fetch result and feeds the "last refreshed" label shown before later requests.
 */
package com.cloud.addressbook.modle.mine;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.FriendActionParser;
import com.cloud.addressbook.async.parser.MyActionDeleteParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.adapter.MyActiveAdapter;
import com.cloud.addressbook.modle.bean.FriendActionBean;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.widget.ui.XListView;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenu;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenuCreator;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenuItem;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActiveActivity extends BaseTitleActivity {

    protected static final String TAG = MyActiveActivity.class.getSimpleName();
    private FriendActionParser mFriendActionParser;
    private SwipeMenuListView mXListView;
    private CommEffectUtil mEffectUtil;
    private MyActiveAdapter mMyActiveAdapter;
    /**
     * Millis of the last fetch result. It stays 0 until one arrives, and while it is 0 the refresh
     * label is not touched.
     */
    private long mRefreshTime;
    private MyActionDeleteParser myActionDeleteParser;

    /**
     * Tags set on the fetch parser before a request. The result callback gets the tag back and
     * uses it to choose between replacing and appending rows.
     */
    private final int REFRESH_LIST=1;
    private final int MORE_LIST=2;

    @Override
    protected void onTitleActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.friend_active_layout);

    }

    @Override
    protected void leftButtonClick() {

    }

    @Override
    protected void rightButtonClick() {

    }

    @Override
    protected void initView() {
        setBaseTitle(R.string.my_active);
        mEffectUtil = new CommEffectUtil(findViewById(R.id.nodata_layout));
        mFriendActionParser = new FriendActionParser(getActivity());
        mXListView = (SwipeMenuListView) findViewById(R.id.active_listView);
        mMyActiveAdapter = new MyActiveAdapter(getActivity());
        mXListView.setAdapter(mMyActiveAdapter);
        // Load-more starts off and is switched on once a full page comes back.
        mXListView.setPullLoadEnable(false);
        initSwipeMenu();
        mFriendActionParser.setDialogShow(true);
        myActionDeleteParser = new MyActionDeleteParser(getActivity());
        mFriendActionParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<List<FriendActionBean>, Object>() {

            @Override
            public void onAsyncEnd(List<FriendActionBean> result, Object[] results, int tag) {
                // Stamped on every result, empty or not, but not on failure.
                mRefreshTime=System.currentTimeMillis();
                if(result!=null&&!result.isEmpty()){
                    mEffectUtil.hideNoDataPage();
                    // A page under 10 items is taken as the last one, so load-more is switched
                    // off. Requests ask for 50, so a full page of 50 switches it on and a page of
                    // 10 to 49 items leaves the flag as it was.
                    if(result.size()<10){
                        mXListView.setPullLoadEnable(false);
                    }else if(result.size()>=50){
                        mXListView.setPullLoadEnable(true);
                    }
                    //刷新
                    if(tag ==REFRESH_LIST){
                        mMyActiveAdapter.setList(result);

                    }else{
                        //加载更多

                        mMyActiveAdapter.addListCellsAtEnd(result);

                    }
                    // Both pull indicators are stopped, so whichever gesture started the request,
                    // refresh or load-more, is ended.
                    mMyActiveAdapter.notifyDataSetChanged();
                    mXListView.stopRefresh();
                    mXListView.stopLoadMore();

                }else{
                    // An empty result switches load-more off. An empty load-more page keeps the
                    // rows already shown; any other empty result shows the no-data page.
                    mXListView.setPullLoadEnable(false);
                    // Only a load-more call sets MORE_LIST. An empty refresh or first load
                    // therefore shows the no-data page even if rows are still in the adapter.
                    if(tag != MORE_LIST){
                        mEffectUtil.showNoDataPageWithDiffImage(R.drawable.nodata_myactivie);
                    }
                    mXListView.stopRefresh();
                    mXListView.stopLoadMore();
                }


            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
                mXListView.stopRefresh();
                mXListView.stopLoadMore();
                // On failure the list is left as it is; an empty adapter also shows the no-data
                // page.
                if(mMyActiveAdapter.getCount() == 0){
                    mEffectUtil.showNoDataPageWithDiffImage(R.drawable.nodata_myvisitor);
                }
            }
        });
        mXListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // The tag must be set before postNet so the callback replaces the list. Offset 0
                // requests from the start.
                mFriendActionParser.setTag(REFRESH_LIST);
                postNet(0);

            }

            @Override
            public void onLoadMore() {
                // The tag marks the result for appending. The offset sent is the time of the last
                // row now in the adapter, so each load-more continues from where the list ends.
                mFriendActionParser.setTag(MORE_LIST);
                //最后一个的时间偏移量
                postNet(((FriendActionBean) mMyActiveAdapter.getItem(mMyActiveAdapter.getItemSize()-1)).getTime());

            }

        });

        myActionDeleteParser
                .setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

                    @Override
                    public void onAsyncEnd(String result, Object[] results,
                                           int tag) {
                        // Param 0 is the position stored by deleteAction. The row is removed only
                        // after the server confirms, so a failed delete leaves the list unchanged.
                        mMyActiveAdapter
                                .removeItem((Integer) myActionDeleteParser
                                        .getParam(0));
                        mMyActiveAdapter.notifyDataSetChanged();
                        // Deleting the last row shows the no-data page instead of an empty list.
                        if(mMyActiveAdapter.getItemSize() == 0){
                            mEffectUtil.showNoDataPageWithDiffImage(R.drawable.nodata_myactivie);
                            mXListView.stopRefresh();
                            mXListView.stopLoadMore();
                        }else{
                            mEffectUtil.hideNoDataPage();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg, int tag) {
                    }
                });
        // The first load sends offset 0 without setting a tag, so the parser's current tag decides
        // the branch in onAsyncEnd.
        postNet(0);
    }

    /**
     * Builds a one-element JSON array of the form [{"id": id}] and posts it to the delete URL. The
     * row position is stored on the parser before posting so the callback knows which row to
     * remove.
     */
    private void deleteAction(String id, int position) {
        JSONArray jsonArray=new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        myActionDeleteParser.setParams(0, position);
        // Shows the time of the last fetch, but only once a fetch has returned.
        if(mRefreshTime!=0){
            mXListView.setRefreshTime(DateUtil.getDate(new Date(mRefreshTime)));
        }
        getFinalHttp().postJsonArray(Constants.ServiceURL.URL_DELETE_USER_ACTIVE, jsonArray, myActionDeleteParser);
    }

    /**
     * Request body is {"time": time, "count": 50}. For example, load-more after a last row with
     * time T sends {"time": T, "count": 50}, and the result goes to the fetch parser's callback.
     */
    private void postNet(long time) {
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("time", time);
            jsonObject.put("count", 50);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(mRefreshTime!=0){
            mXListView.setRefreshTime(DateUtil.getDate(new Date(mRefreshTime)));
        }
        getFinalHttp().postJson(Constants.ServiceURL.URL_SYNC_USER_ACTIVE, jsonObject, mFriendActionParser);
    }

    /**
     * 侧滑删除动画
     */
    private void initSwipeMenu(){
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                DisplayMetrics dm = new DisplayMetrics();
                // Screen metrics are read each time a menu is created. The delete button is a
                // quarter of the screen width, so a 1080 px wide screen gives a 270 px button.
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem.setBackground(R.drawable.call_del_history_selector);
                // set item width
                deleteItem.setWidth(dm.widthPixels / 4);
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                // Opaque white in ARGB.
                deleteItem.setTitleColor(0xffffffff);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mXListView.setMenuCreator(creator);

        // step 2. listener item click event
        mXListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The menu position is used directly as the adapter index, both to look up the
                // entry's id and as the row to remove after the server replies.
                deleteAction(((FriendActionBean) mMyActiveAdapter.getItem(position)).getId(), position);
                return false;
            }
        });

        // set SwipeListener
        mXListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session and page timing keyed by TAG. onPause ends both, so the calls
        // stay paired.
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
