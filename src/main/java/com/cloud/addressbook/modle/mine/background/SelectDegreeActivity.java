/*
 * Lists the top-level education entries from the education navigation endpoint and, on a click,
 * opens InputInstitutionActivity for the chosen degree. A click returns no result. Instead it
 * writes the chosen entry and an institution-enabled flag into shared Constants fields, and
 * forwards the mode and contact type extras. initView binds the parser listener before posting the
 * request so the response reaches refreshAdapter.
 */
package com.cloud.addressbook.modle.mine.background;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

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
 * 选择学位界面
 */
public class SelectDegreeActivity extends BaseTitleActivity {

    protected static final String TAG = SelectDegreeActivity.class.getSimpleName();
    private ListView mNaviList;
    private NavigateAdapter mAdapter;
    private CommonParser mParser;
    private LinearLayout           mContentHolder;
    /**
     * Taken from "function_mode"; false when the extra is absent.
     */
    private boolean mMode;
    /**
     * Taken from "type_contact"; stays 0 when the extra is absent and is forwarded as-is.
     */
    private int mContactType;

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
        setBaseTitle(R.string.select_institution_type);
        mNaviList = (ListView) findViewById(R.id.navi_list);
        mContentHolder = (LinearLayout) findViewById(R.id.content_holder);
        mParser = new CommonParser(getActivity());
        initMode();
        bindListener();
        syncDefualt();
    }
    
    private void initMode() {
        Intent mIntent = getIntent();
        if (mIntent.hasExtra("function_mode")) {
            mMode = mIntent.getBooleanExtra("function_mode", false);
        }
        if (mIntent.hasExtra("type_contact")) {
            mContactType = mIntent.getIntExtra("type_contact", 2);
        }
    }

    private void syncDefualt(){
        // A null body asks for the top-level list; this is the only request the screen makes.
        getFinalHttp().postJson(Constants.ServiceURL.URL_EDUCATION_NEVIGATE_HISTORY, null, mParser);
    }
    
    public void refreshAdapter(List<NavigateBean> list) {
        // The first response creates the adapter; later responses replace its list in place.
        if (mAdapter==null) {
            mAdapter = new NavigateAdapter(getActivity(), list);
            mNaviList.setAdapter(mAdapter);
        }else{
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
                    // Only a result containing a "list" array refreshes the screen; errors are
                    // printed and the list is left as it was.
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
                Intent intent = new Intent();
                // Ids below 4 enable institution input, so id "3" gives true and "4" gives false.
                // The id string is parsed as an integer both here and for "common_id".
                Constants.enableInstitution = (Integer.valueOf(mAdapter.getItem(position).getId())<4);
                Constants.degreeNavi = mAdapter.getItem(position);
                intent.setClass(getActivity(), InputInstitutionActivity.class);
                intent.putExtra("common_id",Integer.valueOf(mAdapter.getItem(position).getId()));
                intent.putExtra("type_contact",mContactType);
                intent.putExtra("function_mode", mMode);
                // Started without a request code, so this screen never receives a result and stays
                // on the back stack beneath the new one.
                startActivity(intent);
            }
        });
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
