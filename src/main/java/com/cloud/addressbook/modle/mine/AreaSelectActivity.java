/*
 * Second-level area list. The intent's value tag names the resource key, SELECTED_NAME carries the
 * current area string split on spaces, and the intent tag carries the area name the adapter
 * highlights. initView creates the adapter, and onResume dereferences it, so onResume depends on
 * initView having run. The name is applied to the adapter in initView and again on each onResume.
 */
package com.cloud.addressbook.modle.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.modle.adapter.AreaAdatpter;
import com.cloud.addressbook.modle.bean.AreaBean;
import com.cloud.addressbook.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AreaSelectActivity extends BaseTitleActivity {
    /**
     * Intent extra key for the space-separated current area; for example, "A B" becomes {"A",
     * "B"}.
     */
    public final static String SELECTED_NAME = "selected_name";
    protected static final String TAG = AreaSelectActivity.class.getSimpleName();
    private AreaAdatpter mAreaAdatpter;
    private ListView mListView;
    private String mAreaName;
    private String mArea;

    @Override
    protected void onTitleActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.area_select_layout);
    }

    @Override
    protected void leftButtonClick() {

    }

    @Override
    protected void rightButtonClick() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        mAreaAdatpter.setSelectAreaName(mAreaName);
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
    protected void initView() {
        setBaseTitle(R.string.area);
        mListView = (ListView) findViewById(R.id.listView);
        mAreaAdatpter = new AreaAdatpter(getActivity());
        String areaKey = getIntent().getStringExtra(getIntentValueTag());
        mArea = getIntent().getStringExtra(SELECTED_NAME);
        List<AreaBean> areaBeans;
        if (!TextUtils.isEmpty(mArea)) {
            String[] areas = mArea.split(" ");
            // All the space-separated parts are passed here, unlike AreaActivity, which passes
            // only the first.
            areaBeans = ToolsUtil.getResStringList(getActivity(), areaKey, areas);
        } else {
            areaBeans = ToolsUtil.getResStringList(getActivity(), areaKey);
        }
        mAreaAdatpter.setList(areaBeans);
        mAreaName = getIntent().getStringExtra(getIntentTag());
        mAreaAdatpter.setSelectAreaName(mAreaName);

        mListView.setAdapter(mAreaAdatpter);
    }
}
