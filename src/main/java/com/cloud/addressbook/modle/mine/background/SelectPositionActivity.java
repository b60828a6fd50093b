/*
 * Walks the work-position tree from the work navigation endpoint, one server request per level,
 * and returns the chosen path joined with " > ". Each click below POSITION_LIMIT posts the clicked
 * node's id, and the parser callback swaps the returned children into the list. mNaviHistory keeps
 * each level's id so the back key can reload the parent level. The click that reaches the limit
 * returns the breadcrumb text as "str_value_key" and finishes.
 */
package com.cloud.addressbook.modle.mine.background;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.adapter.NavigateAdapter;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.NavigateBean;
import com.cloud.addressbook.util.ResultUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 工作经历职位的导航界面
 * limit:3层
 */
public class SelectPositionActivity extends BaseTitleActivity {
    /**
     * The click that brings stepCounter to this depth ends the screen instead of loading more.
     */
    private static final int    POSITION_LIMIT = 3;

    private SparseArray<String>  mNaviHistory;
    protected static final String TAG = SelectPositionActivity.class.getSimpleName();
    private ListView                mNaviList;
    private CommonParser            mParser;
    private NavigateBean            mPositionBean;
    private LinearLayout            mContentHolder;
    private NavigateAdapter          mAdapter;
    private TextView                mNaviText;
    /**
     * Levels descended so far; after picks A then B it is 2, and mNaviHistory holds {1: A's id, 2:
     * B's id}.
     */
    private int                     stepCounter = 0;
    /**
     * Previous value from "str_value_key", split on " > " by getCurrentStep.
     */
    private String                  mOldPositionContent;

    @Override
    protected void onTitleActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.navigate_layout);
    }

    @Override
    protected void leftButtonClick() {
    }

    @Override
    protected void rightButtonClick() {
    }

    @Override
    protected void initView() {
        setBaseTitle(R.string.select_creer);
        mNaviList = (ListView) findViewById(R.id.navi_list);
        mNaviText = (TextView) findViewById(R.id.navi_title_text);
        mContentHolder = (LinearLayout) findViewById(R.id.content_holder);
        mNaviHistory = new SparseArray<String>();
        mParser = new CommonParser(getActivity());
        Intent intent = getIntent();
        // Listeners and the first request are set up only when "type_name" is present; without it
        // the list stays empty.
        if (intent.hasExtra("type_name")) {
            if (intent.hasExtra("str_value_key")) {
                mOldPositionContent = intent.getStringExtra("str_value_key");
            }
            bindListener();
            syncDefualt();
        }
    }

    private void syncDefualt() {
        // A null body asks for the top level of the tree.
        getFinalHttp().postJson(Constants.ServiceURL.URL_WORK_NEVIGATE_HISTORY, null, mParser);
    }

    private void syncByNaviCode(String id) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", id);
            // Posts {"id": id} to fetch the children of that node; the reply comes back through
            // mParser's listener.
            getFinalHttp().postJson(Constants.ServiceURL.URL_WORK_NEVIGATE_HISTORY, obj, mParser);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void refreshAdapter(List<NavigateBean> list) {
        // The first response creates and attaches the adapter; later responses replace its list so
        // the ListView shows the new level.
        if (mAdapter == null) {
            mAdapter = new NavigateAdapter(getActivity(), list);
            mNaviList.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
            mAdapter.notifyDataSetChanged();
            mContentHolder.invalidate();
        }
    }

    private void bindListener() {
        mParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

            @Override
            public void onAsyncEnd(String result, Object[] results, int tag) {
                try {
                    // Only a result whose object carries a "list" array refreshes the list; any
                    // parse error is printed and the current level stays.
                    JsonResultBean resultBean = ResultUtil.parserJson(result);
                    if (resultBean.getResult() != null) {
                        JSONObject obj = new JSONObject(resultBean.getResult());
                        if (obj.has("list")) {
                            List<NavigateBean> list = new Gson().fromJson(obj.getString("list"), new TypeToken<List<NavigateBean>>() {
                            }.getType());
                            refreshAdapter(list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {

            }
        });
        mNaviList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Trace: clicking A, then B, then C sets the text to "A", "A > B", then "A > B >
                // C". The children of A and of B load in between, and the third click returns the
                // full path.
                if (stepCounter < POSITION_LIMIT) {
                    mPositionBean = mAdapter.getItem(position);
                    stepCounter++;
                    if (stepCounter != POSITION_LIMIT) {
                        mNaviText.setVisibility(View.VISIBLE);
                        mNaviText.setText(formatResult(position));
                        syncByNaviCode(mAdapter.getItem(position).getId());
                        // The back key reloads a level from the id stored under that level's
                        // number.
                        mNaviHistory.put(stepCounter, mAdapter.getItem(position).getId());
                    } else {
                        mNaviText.setText(formatResult(position));
                        returnPreviousActivityWithSelectedValue();
                    }
                } else {
                    // Reached only when stepCounter already equals the limit; it returns the
                    // current text unchanged.
                    returnPreviousActivityWithSelectedValue();
                }
            }

            private String formatResult(int position) {
                // Adds " > " only when the breadcrumb already has text, so "" becomes "A" and "A"
                // becomes "A > B".
                return (TextUtils.isEmpty(mNaviText.getText()) ? "" : mNaviText.getText() + " > ") + mAdapter.getItem(position).getName();
            }

        });
    }


    private String getCurrentStep(int position) {
        String[] steps = mOldPositionContent.split(" > ");
        return (steps != null && steps.length > 0) ? steps[position] : "";
    }

    private void returnPreviousActivityWithSelectedValue() {
        Intent intent = new Intent();
        // Returns the breadcrumb as a CharSequence under "str_value_key".
        intent.putExtra("str_value_key", mNaviText.getText());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back steps up a level only after at least one pick; at the top it falls through to the
        // default handling, which leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && stepCounter > 0 && mNaviHistory.size() > 0) {
            // 回退到上一层导航
            mNaviHistory.remove(stepCounter);
            --stepCounter;
            if (stepCounter == 0) {
                mNaviText.setVisibility(View.GONE);
                mNaviText.setText("");
                syncDefualt();
            } else if (mNaviHistory.size() > 0) {
                // Trace: at "A > B" with history {1: A, 2: B}, back removes level 2, strips " > B"
                // to leave "A", and reloads A's children. Only the name held in mPositionBean is
                // stripped.
                mNaviText.setText(mNaviText.getText().toString().replace(" > " + mPositionBean.getName(), ""));
                syncByNaviCode(mNaviHistory.get(stepCounter));
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to the analytics agent under TAG; onPause ends the same page.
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
