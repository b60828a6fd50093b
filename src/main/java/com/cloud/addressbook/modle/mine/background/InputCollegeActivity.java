/*
 * Lets the user pick or type a college under a previously chosen school. The result goes back to
 * AddEducationOrWorkingHistoryActivity through the static Constants.schoolNavi and
 * Constants.collegeNavi fields. When Constants.schoolNavi is set, readInfo loads that school's
 * colleges from the server into the list. Otherwise it shows the school name from the intent and
 * turns on direct-save mode. A tapped college goes straight into Constants.collegeNavi, while
 * saving typed text rebuilds both static fields from the visible text. Either way,
 * toManageActivity brings the add-history screen forward, calls its onActivityResult with request
 * code 94, and finishes.
 */
package com.cloud.addressbook.modle.mine.background;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.cloud.addressbook.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class InputCollegeActivity extends BaseTitleActivity {
  
  protected static final String TAG = InputCollegeActivity.class.getSimpleName();

  private TextView mSubTitleText;
  
  private ListView mNaviList;

  private EditText mInputBox;

  private NavigateAdapter mAdapter;

  private LinearLayout mContentHolder;

  private NavigateBean mSchoolNavi;

  private CommonParser mParser;

  private boolean isModify;

  /**
   * When true, toManageActivity replaces both static beans with empty-id beans built from the
   * subtitle and input text. It stays false while the user may still pick from the server list.
   */
  private boolean directSave = false;

  @Override
  protected void onTitleActivityCreate(Bundle savedInstanceState) {
    setContentView(R.layout.input_flow_layout);
  }

  @Override
  protected void leftButtonClick() {
    
  }
  
  @Override
  protected void rightButtonClick() {
    // Null, empty or whitespace-only input is rejected. The 30-character limit applies to the
    // untrimmed length, so "  ab  " counts as 6.
    if (TextUtils.isEmpty(mInputBox.getText()) || TextUtils.isEmpty(mInputBox.getText().toString().trim())) {
      ToastUtil.showMsg(getString(R.string.input_college_empty_alert));
    } else { 
      if (mInputBox.getText().length()>30) {
        ToastUtil.showMsg(getString(R.string.input_college_exceed_limit_alert));
      } else {
        // This makes the typed text win over any college stored earlier, and it also rebuilds the
        // school from the subtitle with an empty id.
        directSave = true;
        toManageActivity();
      }
    }
  }

  @Override
  protected void initView() {
    setBaseTitle(getString(R.string.select_college));
    setLeftAndRightButtonIsVisibale(true, true);
    setRightButtonName(R.string.save);
    mParser = new CommonParser(getActivity());
    mSubTitleText = (TextView)findViewById(R.id.subtitle_tv);
    mNaviList = (ListView)findViewById(R.id.navi_list);
    mContentHolder = (LinearLayout)findViewById(R.id.content_holder);
    mInputBox = (EditText)findViewById(R.id.auto_complete_search_act);
    mInputBox.setHint(R.string.input_college_hint);
    // readInfo may post the college request before bindlistener sets mParser's listener; the list
    // is filled only through that listener.
    readInfo();
    bindlistener(); 
  }
  
  private void bindlistener() {
    mParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

      @Override
      public void onAsyncEnd(String result, Object[] results, int tag) {
        JsonResultBean resultBean;
        try {
          resultBean = ResultUtil.parserJson(result);
          if(resultBean.getResult()!=null){
            JSONObject obj = new JSONObject(resultBean.getResult());
            if(obj.has("list")){
              // The result is a JSON object whose "list" field Gson decodes into NavigateBeans. A
              // null result or a missing "list" leaves the list unchanged, and parse errors are
              // only printed.
              List<NavigateBean> list = new Gson().fromJson(obj.getString("list"), new TypeToken<List<NavigateBean>>(){}.getType());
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
        // directSave is false whenever the list was loaded, so this choice survives
        // toManageActivity unchanged.
        Constants.collegeNavi = mAdapter.getItem(position);
        toManageActivity();
      }
    });
  }
  
  private void readInfo() {
    mSchoolNavi = Constants.schoolNavi;
    Intent intent = getIntent();
    // A missing extra means false; the flag is passed back unchanged as function_mode.
    isModify = intent.hasExtra("function_mode")?intent.getBooleanExtra("function_mode", false):false;
    if ( mSchoolNavi == null) {
      // With no school bean, the school name comes from the intent. No server list is loaded, so
      // only the typed input can be saved.
      mSubTitleText.setText(intent.getStringExtra("str_value_key"));
      directSave = true;
    } else {
      mSubTitleText.setText(mSchoolNavi.getName());
      syncByNaviCode(mSchoolNavi.getId());
    }
    // The input box starts with any college text passed in, otherwise empty.
    mInputBox.setText(intent.hasExtra("str_sec_value_key")?intent.getStringExtra("str_sec_value_key"):"");
  }

  private void syncByNaviCode(String id) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("id", id);
      getFinalHttp().postJson(Constants.ServiceURL.URL_EDUCATION_NEVIGATE_HISTORY,obj,mParser);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void toManageActivity() {
    Intent intent = new Intent();
    intent.putExtra("function_mode", isModify);
    intent.putExtra("type_name", 4);
    if (directSave) {
      Constants.schoolNavi = new NavigateBean("", mSubTitleText.getText().toString());
      Constants.collegeNavi = new NavigateBean("", mInputBox.getText().toString());
    }
    ((AddEducationOrWorkingHistoryActivity)getAppApplication().getActivityManager().toActivity(AddEducationOrWorkingHistoryActivity.class)).onActivityResult(94, RESULT_OK, intent);
    finish();
  }
  

  public void refreshAdapter(List<NavigateBean> list) {
    // The background is cleared first and restored only for a non-empty list, so an empty result
    // shows no framed list.
    mNaviList.setBackgroundResource(0);
    if(mAdapter==null){
      mAdapter = new NavigateAdapter(getActivity(), list);
      mNaviList.setAdapter(mAdapter);
    }else{
      mAdapter.setList(list);
      mAdapter.notifyDataSetChanged();
      mContentHolder.invalidate();
    }
    mNaviList.setBackgroundResource(list!=null && !list.isEmpty()?R.drawable.item_backgroud:0);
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
