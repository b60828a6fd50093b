/*
 * Lets the user type a company name while suggestions load from the server, then returns the
 * picked suggestion or the typed text to the caller via setResult. A text change starts a search
 * when the input is long enough and no search is in flight. That search waits SEARCH_GAP
 * milliseconds on a Timer thread and then posts the query with fixed begin and count values.
 * isSyncing keeps one search outstanding; when a response arrives, a new search runs if the text
 * changed meanwhile, which catches up typing done during the request. Back and the left button
 * pass the original and current text to DialogUtil instead of closing directly.
 */
package com.cloud.addressbook.modle.mine.background;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.adapter.CompanyAutoAdapter;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.NavigateBean;
import com.cloud.addressbook.util.DialogUtil;
import com.cloud.addressbook.util.InputUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class InputCompanyActivity extends BaseTitleActivity {

  /**
   * Only afterTextChanged reacts; it reads the whole current text rather than the changed range.
   */
  class InputWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      // Changes made while a search is pending are skipped here; the success callback compares the
      // text with the searched string and searches again if they differ.
      if (!isSyncing && enoughToFilter()) {
        startSearchServer(mInput.getText().toString());
      }
    }

  }

  protected static final String TAG = InputCompanyActivity.class.getSimpleName();

  /**
   * Delay in milliseconds between starting a search and posting its request, passed to
   * Timer.schedule.
   */
  protected static final int SEARCH_GAP = 500;

  private InputWatcher mWatcher = new InputWatcher();

  private EditText mInput;

  private ListView mAutoCompleteList;

  private CompanyAutoAdapter mAdapter;

  private ImageView mClearIcon;

  /**
   * Written on the Timer thread just before each request is posted. refreshAdapter hands it to the
   * adapter as the query for the results it shows.
   */
  private String mQueryWord;

  private Timer searchTimer;

  /**
   * Fixed paging values: each search asks for 10 results starting at 0.
   */
  private static final int BEGIN = 0;

  private static final int COUNT = 10;

  private boolean isSyncing = false;

  private boolean isModify = false;
  
  /**
   * Trimmed starting text, compared by DialogUtil with the current trimmed text when leaving the
   * screen.
   */
  private String  orignalStr;

  @Override
  protected void onTitleActivityCreate(Bundle savedInstanceState) {
    setContentView(R.layout.singleinput_line_layout);
  }

  @Override
  protected void leftButtonClick() {
    DialogUtil.whetherShowDialog(this, orignalStr, mInput.getText().toString().trim());
  }
  
  @Override
  protected void rightButtonClick() {
    if (TextUtils.isEmpty(mInput.getText()) || TextUtils.isEmpty(mInput.getText().toString().trim()) ) {
      ToastUtil.showMsg(getString(R.string.input_company_alert));
    } else { 
      // The limit uses the untrimmed length, so surrounding spaces count toward the 30 characters.
      if (mInput.getText().length()>30) {
        ToastUtil.showMsg(getString(R.string.input_institution_exceed_limit_alert));
      } else {
        Intent intent = new Intent();
        // A typed save returns only str_value_key, without entity_key or function_mode, unlike a
        // pick from the list.
        intent.putExtra("str_value_key", mInput.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
      }
    }
  }

  @Override
  protected void initView() {
    setBaseTitle(R.string.search_company);
    setLeftAndRightButtonIsVisibale(true, true);
    // Disables the base class's automatic finish, so the left button goes only through
    // leftButtonClick and DialogUtil.
    setEnableLeftFinish(false);
    setRightButtonName(R.string.save);
    mInput = (EditText)findViewById(R.id.auto_complete_search_act);
    mInput.setHint(R.string.input_company_hint);
    findViewById(R.id.subtitle_tv).setVisibility(View.GONE);
    mClearIcon = (ImageView)findViewById(R.id.clear_ib);
    mAutoCompleteList = (ListView)findViewById(R.id.auto_complete_lv);
    mAutoCompleteList.setBackgroundResource(0);
    // bindListener runs before readInfo, so the prefill in readInfo fires the watcher, and a
    // prefilled name of two or more characters starts a search at once.
    bindListener();
    readInfo();
  }

  private void readInfo() {
    Intent intent = getIntent();

    if (intent.hasExtra("function_mode")) {
      if (intent.getBooleanExtra("function_mode", false)) {
        isModify = true;
      }
    }
    
    String content = intent.getStringExtra("str_value_key");
    
    mInput.setText(content);
    // A missing extra makes setText show empty text, so orignalStr becomes "" rather than null.
    orignalStr = mInput.getText().toString().trim();

  }

  private void bindListener() {
    mInput.addTextChangedListener(mWatcher);

    mAutoCompleteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The watcher is removed first so putting the chosen name into the box does not start
        // another search.
        mInput.removeTextChangedListener(mWatcher);
        mInput.setText(mAdapter.getItem(position).getName());
        Intent intent = new Intent();
        intent.putExtra("str_value_key", mAdapter.getItem(position).getName());
        // The cast requires the adapter's item to be Serializable; otherwise it throws
        // ClassCastException.
        intent.putExtra("entity_key", (Serializable) mAdapter.getItem(position));
        intent.putExtra("function_mode", isModify);
        setResult(RESULT_OK, intent);
        InputUtil.hideKeyBoard(getActivity());
        finish();
      }
    });

    mClearIcon.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Clearing the box still fires the watcher, but enoughToFilter is false for empty text, so
        // no search starts.
        mInput.setText("");
        if (mAdapter != null) {
          mAdapter.cleanAllCell();
          mAdapter.notifyDataSetChanged();
        }
      }
    });
  }

  private void startSearchServer(final String inputStr) {
    // The flag is raised before the delay, so edits during the wait are not searched separately
    // but caught by the follow-up check.
    isSyncing = true;
    // Each search gets its own Timer, and so its own background thread; the field keeps only the
    // latest.
    searchTimer = new Timer();
    final CommonParser parser = new CommonParser(getActivity());
    // A fresh parser per search, with its dialog turned off so typing is not interrupted.
    parser.setDialogShow(false);
    parser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

      @Override
      public void onAsyncEnd(String result, Object[] results, int tag) {
        JsonResultBean resultBean = ResultUtil.parserJson(result);
        try {
          if(resultBean.getResult()!=null){
            JSONObject obj = new JSONObject(resultBean.getResult());
            if(obj.has("list")){
              List<NavigateBean> list = new Gson().fromJson(obj.getString("list"), new TypeToken<List<NavigateBean>>(){}.getType());
              refreshAdapter(list);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        
        // The flag is cleared even when parsing fails, so later edits can search again.
        isSyncing = false;

        // Example: a search for "ab" is running and the user types "abc"; the watcher skipped it,
        // but here "abc" differs from "ab", so "abc" is searched next.
        if (enoughToFilter() && inputChanged(inputStr)) {
          startSearchServer(mInput.getText().toString());
        }
      }

      @Override
      public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
        // No follow-up search happens after a failure; the next search waits for the next text
        // change.
        isSyncing = false;
      }
    });

    // with preload delay
    searchTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // This gives the Timer thread a Looper before posting from it. Each search uses a new
        // Timer thread, so prepare runs once per thread; a second call on the same thread would
        // throw.
        Looper.prepare();
        JSONObject obj = new JSONObject();
        try {
          mQueryWord = inputStr;
          obj.put("query", formatQuery(inputStr));
          obj.put("begin", BEGIN);
          obj.put("count", COUNT);
        } catch (Exception e) {
          // A failed put still posts the partly filled object.
          e.printStackTrace();
        }
        getFinalHttp().postJson(Constants.ServiceURL.URL_SEARCH_COMPANY, obj, parser);
      }

      private String formatQuery(String inputStr) {
        // Returns the input unchanged, so the server receives exactly what the user typed.
        return inputStr;
      }},SEARCH_GAP);
  }

  private boolean inputChanged(String inputStr) {
    // Compares the exact untrimmed text, so adding a trailing space counts as a change.
    return !mInput.getText().toString().equals(inputStr);
  }

  private void refreshAdapter(List<NavigateBean> resultList) {
    mAutoCompleteList.setBackgroundResource(0);
    if(mAdapter==null){
      mAdapter = new CompanyAutoAdapter(getActivity(), resultList);
      mAdapter.setQueryWord(mQueryWord);
      mAutoCompleteList.setAdapter(mAdapter);
    }else{
      mAdapter.setList(resultList);
      mAdapter.setQueryWord(mQueryWord);
      mAdapter.notifyDataSetChanged();    
    }
    
    mAutoCompleteList.setBackgroundResource(resultList!=null && !resultList.isEmpty()?R.drawable.item_backgroud:0);
  }

  private boolean enoughToFilter() {
    // Needs more than one character and some non-blank content: "a" and "  " are rejected, while "
    // a" (length 2, trimmed "a") passes.
    return !TextUtils.isEmpty(mInput.getText()) && mInput.getText().length() > 1 && !TextUtils.isEmpty(mInput.getText().toString().trim());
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

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is consumed and sent to DialogUtil; other keys return false without calling
    // super.onKeyDown.
    boolean existKeyPress = false;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      DialogUtil.whetherShowDialog(this, orignalStr, mInput.getText().toString().trim());
      existKeyPress = true;
    }

    return existKeyPress;
  }
  
}
