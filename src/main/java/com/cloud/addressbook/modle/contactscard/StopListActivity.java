/*
 * Shows the list of contacts kept on a suspended-number plan, fetched from the server. initView
 * wires a no-data helper, the adapter and a parser whose listener switches between the filled list
 * with its subtitle and the no-data page. It then posts the first request. Returning from any
 * started activity posts the request again through the same parser, so the same listener refreshes
 * the screen.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.StopContactParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.adapter.StopListAdapter;
import com.cloud.addressbook.modle.bean.StopContactBean;
import com.cloud.addressbook.util.CommEffectUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 停机保号名单
 */
public class StopListActivity extends BaseTitleActivity {

    protected static final String TAG = StopListActivity.class.getSimpleName();

    private ListView mListView;

    private TextView mSubtitle;
    private StopListAdapter mStopListAdapter;
    private StopContactParser mContactParser;
    private CommEffectUtil mEffectUtil;
    private RelativeLayout mLvParent;

    @Override
    protected void onTitleActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.stop_list_layout);
    }

    @Override
    protected void leftButtonClick() {

    }

    @Override
    protected void rightButtonClick() {

    }

    @Override
    protected void initView() {

        setBaseTitle(R.string.contacts_be_keep_from);

        // Wraps the no-data layout; the adapter gets the same helper and the parent layout so both
        // share one no-data page.
        mEffectUtil = new CommEffectUtil(findViewById(R.id.nodata_layout));

        mListView = (ListView) findViewById(R.id.listView);
        mLvParent = (RelativeLayout) findViewById(R.id.rl_parent);

        mSubtitle = (TextView) findViewById(R.id.subtitle_tv);

        mStopListAdapter = new StopListAdapter(getActivity(), mEffectUtil, mLvParent);
        mListView.setAdapter(mStopListAdapter);

        mContactParser = new StopContactParser(getActivity());
        // Shows a loading dialog while the request runs.
        mContactParser.setDialogShow(true);
        // The listener is set before the request is posted, so it receives the first response.
        mContactParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<List<StopContactBean>, Object>() {
            @Override
            public void onAsyncEnd(List<StopContactBean> result, Object[] results, int tag) {
                // A null result and an empty result are handled alike: both show the no-data page
                // and hide the subtitle.
                if (result != null && !result.isEmpty()) {
                    mEffectUtil.hideNoDataPage();
                    mSubtitle.setVisibility(View.VISIBLE);
                    mStopListAdapter.setList(result);
                    // Needed after setList so the list view redraws with the new rows.
                    mStopListAdapter.notifyDataSetChanged();
                } else {
                    mEffectUtil.showNoDataPageWithDiffImage(R.drawable.nodata_stoplist);
                    mSubtitle.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
                // A failed request shows the same no-data page as an empty result, so the user
                // sees no separate error state.
                mEffectUtil.showNoDataPageWithDiffImage(R.drawable.nodata_stoplist);
                mSubtitle.setVisibility(View.GONE);
            }
        });

        // Posts with a null JSON body; the parsed list reaches the listener above.
        getFinalHttp().postJson(Constants.ServiceURL.URL_GET_STOP_LIST, null, mContactParser);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on every returning result, whatever the request and result codes, using post
        // instead of postJson; the shared parser routes the response through the same listener.
        getFinalHttp().post(Constants.ServiceURL.URL_GET_STOP_LIST, mContactParser);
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
