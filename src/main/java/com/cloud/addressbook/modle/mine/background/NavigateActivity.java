/*
 * Drives a server-backed, click-through list for choosing either an education entry or a work
 * position, depending on the "type_name" extra: types 2, 3 and 4 use the education endpoint, and
 * any other value uses the work endpoint. Every list request goes through mParser, whose callback
 * parses the "list" array and passes it to refreshAdapter, so a click that needs deeper data only
 * posts a new request and lets the callback redraw. Work picks go down up to POSITION_LIMIT
 * levels, and each level's id is kept in mNaviHistory so the back key can step up again. The
 * "/"-joined path is returned at the end. Education picks either hand the clicked name straight to
 * the edit screen, or open AutoCompleteSearchActivity for an institution and finish once its
 * result arrives.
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
 * 学习经历和工作经历的导航界面
 * limit:工作经历 3层
 */
public class NavigateActivity extends BaseTitleActivity {
    /**
     * Depth of the work-position tree; the click that raises stepCounter to this value ends the
     * screen with the accumulated path instead of loading another level.
     */
    private static final int     POSITION_LIMIT       = 3;

    /**
     * 每一步导航储存,支持返回操作
     */
    private SparseArray<String>      mNaviHistory;
    protected static final String TAG                  = NavigateActivity.class.getSimpleName();
    private ListView               mNaviList;
    private CommonParser           mParser;
    private NavigateBean           mPositionBean;
    private NavigateBean           mSchoolBean;
    private NavigateBean           mDegreeBean;
    private NavigateBean           mCollegeNavigateBean;
    private LinearLayout           mContentHolder;
    private NavigateAdapter        mAdapter;
    private TextView               mNaviText;
    /**
     * Number of work levels already descended, which also keys mNaviHistory: after picks A then B
     * it is 2, with history {1: A's id, 2: B's id}. Education paths never change it, so there the
     * back key falls through to the default handling.
     */
    private int                    stepCounter          = 0;
    /**
     * Previously chosen value passed in as "str_value_key"; the layout listener splits it on "/"
     * to highlight the segment for the current level.
     */
    private String                 mOldPositionContent;
    private boolean                isModify;
    private String                 mInstitutionName;
    /**
     * Request code for AutoCompleteSearchActivity; onActivityResult acts only on this code.
     */
    protected static final int     REQUEST_INISITUTION  = 2;

    @Override
    protected void onTitleActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.navigate_layout);
        if (savedInstanceState != null) {
            mDegreeBean = (NavigateBean) savedInstanceState.getSerializable("degree_bean");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onActivityResult still finds the picked degree if the activity is
        // recreated while the institution search is open.
        outState.putSerializable("degree_bean", mDegreeBean);
    }

    @Override
    protected void leftButtonClick() {
    }

    @Override
    protected void rightButtonClick() {
    }

    @Override
    protected void initView() {
        mNaviList = (ListView) findViewById(R.id.navi_list);
        mNaviText = (TextView) findViewById(R.id.navi_title_text);
        mContentHolder = (LinearLayout) findViewById(R.id.content_holder);
        mParser = new CommonParser(getActivity());
        
        mNaviHistory = new SparseArray<String>();
        Intent intent = getIntent();
        // Without the "type_name" extra nothing is bound or requested, so the list stays empty.
        if (intent.hasExtra("type_name")) {
            this.mType = intent.getIntExtra("type_name", -1);
            // True only when the extra exists and holds true; it is forwarded unchanged in every
            // child and result intent.
            this.isModify = intent.hasExtra("function_mode")&&intent.getBooleanExtra("function_mode", false);
            if (intent.hasExtra("str_value_key")) {
                mOldPositionContent = intent.getStringExtra("str_value_key");
            }
            // initType has to run before any sync call because it sets mSyncUrl. bindListener has
            // to precede the first request so that its response reaches refreshAdapter.
            initType();
            bindListener();
            // Type 3 opens directly on the children of the school passed as "entity_key"; if that
            // extra is missing, no request is made.
            if (mType==3) {
                if (intent.hasExtra("entity_key")) {
                    this.mSchoolBean = (NavigateBean) intent.getSerializableExtra("entity_key");
                }
                if (mSchoolBean!=null) {
                    syncByNaviCode(mSchoolBean.getId());
                }
            }else{
                // A null body asks the endpoint for the top-level list.
                syncDefualt();
            }
        }
    }

    private void initType() {
        if (isEducationHistory()) {
            mSyncUrl = Constants.ServiceURL.URL_EDUCATION_NEVIGATE_HISTORY;
            setBaseTitle(R.string.select_institution_type);
        }else{
            mSyncUrl = Constants.ServiceURL.URL_WORK_NEVIGATE_HISTORY;
            setBaseTitle(R.string.select_creer);
        }
    }

    private void bindListener() {
        mParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

            @Override
            public void onAsyncEnd(String result, Object[] results, int tag) {
                try {
                    // Only a response whose result object carries a "list" array changes the
                    // screen; any parse error is printed and the current list stays.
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
                    if (isEducationHistory()) {
                        // Types 3 and 4 finish on the first click, handing the item's name and the
                        // launching intent's "entity_key" bean to the edit screen.
                        if (mType==4||mType==3) {
                            mCollegeNavigateBean = (NavigateBean) getIntent().getSerializableExtra("entity_key");
                            mInstitutionName = ((NavigateBean) mAdapter.getItem(position)).getName();
                            callManageActivity();
                        }else{
                            // Both beans are set only after onActivityResult received an
                            // institution for a degree with id 3 or less and loaded that
                            // institution's list, so this click picks the final name and returns.
                            if (mCollegeNavigateBean!=null&&mDegreeBean!=null) {
                                mInstitutionName = ((NavigateBean) mAdapter.getItem(position)).getName();
                                returnToPreviousWithValue();
                            }else{
                                // Degree ids of 4 and above clear the shared
                                // Constants.enableInstitution flag before the search screen opens.
                                if (mType==2&&(Integer.valueOf(((NavigateBean) mAdapter.getItem(position)).getId())>=4)) {
                                    Constants.enableInstitution = false;
                                }
                                Intent intent = new Intent(getActivity(),AutoCompleteSearchActivity.class);
                                intent.putExtra("type_name", mType);
                                intent.putExtra("function_mode", isModify);
                                intent.putExtra("common_id", Integer.valueOf(((NavigateBean) mAdapter.getItem(position)).getId()));
                                // Remembered so that onActivityResult can decide, from this
                                // degree's id, whether to return at once or go one level deeper.
                                mDegreeBean  = (NavigateBean) mAdapter.getItem(position);
                                startActivityForResult(intent, REQUEST_INISITUTION);
                            }
                        }
                    }else{
                        // Work-path trace: clicking A, then B, then C sets the text to "A", "A/B",
                        // then "A/B/C". The children of A and of B load in between, and the third
                        // click returns "A/B/C".
                        if (stepCounter<POSITION_LIMIT) {
                            mPositionBean = (NavigateBean) mAdapter.getItem(position);
                            stepCounter++;
                            if (stepCounter!=POSITION_LIMIT) {
                                mNaviText.setVisibility(View.VISIBLE);
                                mNaviText.setText(formatResult(position));
                                syncByNaviCode(((NavigateBean) mAdapter.getItem(position)).getId());
                                // The back key reloads a level from the id kept under that level's
                                // number.
                                mNaviHistory.put(stepCounter,((NavigateBean) mAdapter.getItem(position)).getId() );
                            }else{
                                mNaviText.setText(formatResult(position));
                                returnPreviousActivityWithSelectedValue();
                            }
                        }else{
                            // Reached only if stepCounter already equals the limit; it returns the
                            // current text unchanged.
                            returnPreviousActivityWithSelectedValue();
                        }
                    }
            }

            private String formatResult(int position) {
                // Appends the clicked name to the breadcrumb, adding "/" only when it already has
                // text, e.g. "" becomes "A" and "A" becomes "A/B".
                return (TextUtils.isEmpty(mNaviText.getText()) ? "" : mNaviText.getText() + "/") + ((NavigateBean) mAdapter.getItem(position)).getName();
            }

        });
        mNaviList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Acts only on a height change after the first layout, and only when a previous
                // value was passed in. It highlights the old path segment for the current depth,
                // e.g. "A/B/C" at stepCounter 1 gives "B".
                if (bottom!=oldBottom&&oldBottom!=0&&!TextUtils.isEmpty(mOldPositionContent)) {
                    mAdapter.setStringTextColor(getCurrentStep(stepCounter));
                }
            }
        });
    }

    private void returnPreviousActivityWithSelectedValue() {
        Intent intent = new Intent(); 
        // Returns the breadcrumb text, a CharSequence, as the selected value.
        intent.putExtra("str_value_key", mNaviText.getText());
        setResult(RESULT_OK, intent);
        finish();
    }

    public void refreshAdapter(List<NavigateBean> list) {
        // The first response creates and attaches the adapter; later responses swap its list so
        // the same ListView shows the new level.
        if (mAdapter==null) {
            mAdapter = new NavigateAdapter(getActivity(), list);
            mNaviList.setAdapter(mAdapter);
        }else{
            mAdapter.setList(list);
            mAdapter.notifyDataSetChanged();
            mContentHolder.invalidate();
        }
    }
    
    private String getCurrentStep(int position){
        String[] steps = mOldPositionContent.split("/");
        // Indexing counts from 0, so stepCounter 0 selects the first "/" segment of the previous
        // value.
        return (steps!=null&&steps.length>0)?steps[position]:"";
    }
    
    /**
     * Endpoint set by initType; both sync methods post to it.
     */
    private String mSyncUrl;
    /**
     * Stays -1 until initView reads "type_name"; 2, 3 and 4 mean education, and any other value
     * means work positions.
     */
    private int mType  = -1;
    private void syncDefualt(){
        getFinalHttp().postJson(mSyncUrl, null, mParser);
    }

    /**
     * Posts {"id": id} to request that node's children; the response arrives through mParser's
     * listener.
     */
    private void syncByNaviCode(String id) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", id);
            getFinalHttp().postJson(mSyncUrl, obj, mParser);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK==resultCode) {
            switch (requestCode) {
            case REQUEST_INISITUTION:
                if (data.hasExtra("entity_key")) {
                    mCollegeNavigateBean = (NavigateBean) data.getSerializableExtra("entity_key");
                    // The returned institution is also stored in the shared Constants.schoolNavi.
                    Constants.schoolNavi = mCollegeNavigateBean;
                    // A degree id above 3 finishes right away. Otherwise the institution's own
                    // list is loaded, and the next click returns through the branch that checks
                    // both beans.
                    if (Integer.valueOf(mDegreeBean.getId())>3) {
                        returnToPreviousWithValue();
                    } else {
                        syncByNaviCode(mCollegeNavigateBean.getId());
                    }
                }
                break;

            default:
                break;
            }
        }
    }
    
    private void returnToPreviousWithValue() {
        Intent intent = new Intent(); 
        // The result carries the degree, the institution, the chosen name, and the mode and type
        // as received.
        intent.putExtra("entity_key", mDegreeBean);
        intent.putExtra("entity_sec_key", mCollegeNavigateBean);
        intent.putExtra("str_value_key", mInstitutionName);
        intent.putExtra("function_mode", isModify);
        intent.putExtra("type_name", mType);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    /**
     * 直接调用编辑界面
     */
    private void callManageActivity(){
        // Sets the result, then delivers the same intent with request code 94 directly to the
        // AddEducationOrWorkingHistoryActivity instance obtained from the application's activity
        // manager, and finishes.
        Intent intent = new Intent(); 
        intent.putExtra("entity_sec_key", mCollegeNavigateBean);
        intent.putExtra("str_value_key", mInstitutionName);
        intent.putExtra("str_sec_value_key", "");
        intent.putExtra("function_mode", isModify);
        intent.putExtra("type_name", mType);
        setResult(RESULT_OK, intent);
        AddEducationOrWorkingHistoryActivity addInstitutionActivity = (AddEducationOrWorkingHistoryActivity) getAppApplication().getActivityManager().toActivity(AddEducationOrWorkingHistoryActivity.class);
        addInstitutionActivity.onActivityResult(94, RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is handled here only while inside the work tree; otherwise the default key handling
        // runs.
        if (keyCode==KeyEvent.KEYCODE_BACK&&stepCounter>0&&mNaviHistory.size()>0) {
            // 回退到上一层导航
            mNaviHistory.remove(stepCounter);
            --stepCounter;
            if (stepCounter==0) {
                mNaviText.setVisibility(View.GONE);
                mNaviText.setText("");
                // Back at level 0, the breadcrumb is hidden and the top-level list is reloaded.
                syncDefualt();
            }else if(mNaviHistory.size()>0){
                // Trace: at "A/B" with history {1: A, 2: B}, back removes level 2, strips "/B" to
                // leave "A", and reloads A's children. Only the name held in mPositionBean is
                // stripped.
                mNaviText.setText(mNaviText.getText().toString().replace("/"+mPositionBean.getName(), ""));
                syncByNaviCode(mNaviHistory.get(stepCounter));
            }
            result = true;
        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    private boolean isEducationHistory(){
        // The three education type codes; every other mType takes the work path.
        return mType==2||mType==3||mType==4;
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
