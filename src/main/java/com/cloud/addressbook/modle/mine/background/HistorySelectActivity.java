/*
 * Lists the user's work history from the server and lets them pick one entry as their current job.
 * initView reads the saved company and position from shared preferences and posts a sync request.
 * The parsed list fills the adapter, and a footer opens the add-history screen unless ten entries
 * are already shown. Tapping a row checks its radio button, remembers the row's bean and posts its
 * id. Only the success callback of that upload writes the chosen company and position back to
 * preferences, returns RESULT_OK and closes the screen.
 */
package com.cloud.addressbook.modle.mine.background;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.async.parser.UserJobsParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.adapter.HistorySelectAdapter;
import com.cloud.addressbook.modle.bean.UserWorkingBean;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class HistorySelectActivity extends BaseTitleActivity {
  
  protected static final String TAG = HistorySelectActivity.class.getSimpleName();

  private HistorySelectAdapter mAdapter;

  private ListView mHistoryListView;
  
  private View mFooter;

  private UserJobsParser mJobsParser;

  private TextView mTitleText;

  private String mOldCompany;

  private String mOldPosition;

  private CommonParser mUploadParser;
  
  /**
   * Set by the row click before the upload is posted, and read in the upload success callback to
   * overwrite the stored company and position.
   */
  private UserWorkingBean mSelectedWork;
  
  @Override
  protected void onTitleActivityCreate(Bundle savedInstanceState) {
    setContentView(R.layout.history_select_layout);
  }
  
  @Override
  protected void leftButtonClick() {

  }
  
  @Override
  protected void rightButtonClick() {

  }

  @Override
  protected void initView() {
    setBaseTitle(getString(R.string.select_work_history_title));
    setLeftAndRightButtonIsVisibale(true, false);
    mHistoryListView = (ListView)findViewById(R.id.history_lv);
    mTitleText = (TextView)findViewById(R.id.title_text); 
    
    mFooter = View.inflate(getActivity(), R.layout.add_more_footer, null);
    ((TextView)mFooter.findViewById(R.id.footer_text_tv)).setText(getString(R.string.add_working_history));
    
    mJobsParser = new UserJobsParser(getActivity());
    mUploadParser = new CommonParser(getActivity());
    
    // These values are not shown directly; they become the adapter's default company and position
    // when refreshAdapter first creates it.
    mOldCompany = SharedPrefrenceUtil.getInstance().getString("user_company");
    mOldPosition = SharedPrefrenceUtil.getInstance().getString("user_position");
    // The request goes out before bindListener attaches mJobsParser's listener, and its result
    // reaches refreshAdapter only through that listener.
    syncWorkHistory();
    bindListener();
    // The footer is added while the list has no adapter yet, because refreshAdapter sets it only
    // after the sync returns; older Android releases require footers to be added before
    // setAdapter.
    mHistoryListView.addFooterView(mFooter);
  }

  private void bindListener() {
    mFooter.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // The cap counts adapter rows only, not the footer. While the history has not loaded,
        // mAdapter is null, so the add screen always opens.
        if (mAdapter !=null && mAdapter.getCount() >= 10) {
          ToastUtil.showMsg(R.string.work_max_count);
          return;
        } else {
          Intent intent = new Intent(getActivity(), AddEducationOrWorkingHistoryActivity.class);
          intent.putExtra(getIntentTag(), 180);
          startActivity(intent);
          // This screen finishes right after starting the add screen, so it is not left in the
          // back stack behind it.
          finish();
        }
      }
    });
    
    mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((RadioButton)view.findViewById(R.id.check_button)).setChecked(true);
        // The bean is kept for the success callback, while uploadSelectedHistory looks up the same
        // row again by position to get its id.
        mSelectedWork = mAdapter.getItem(position);
        uploadSelectedHistory(position);
      }
    });
    
    mJobsParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<List<UserWorkingBean>, Object>() {

      @Override
      public void onAsyncEnd(List<UserWorkingBean> result, Object[] results, int tag) {
        refreshAdapter(result);
      }

      @Override
      public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
        
      }
    });
    
    mUploadParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

      @Override
      public void onAsyncEnd(String result, Object[] results, int tag) {
        // Nothing is written on failure, so the preferences change only after the server accepts
        // the selection.
        mAdapter.cleanAllCell();
        mHistoryListView.setVisibility(View.INVISIBLE);
        SharedPrefrenceUtil.getInstance().setString("user_company", mSelectedWork.getCompany());
        SharedPrefrenceUtil.getInstance().setString("user_position", mSelectedWork.getPosition());
        setResult(RESULT_OK);
        finish();
      }

      @Override
      public void onFailure(Throwable t, int errorNo, String strMsg, int tag) { 
        
      }
    });
     
  }
  
  private void syncWorkHistory() {
    // No request body is sent; mJobsParser turns the response into a List of UserWorkingBean for
    // refreshAdapter.
    getFinalHttp().postJson(Constants.ServiceURL.URL_SYNC_WORK_HISTORY, null, mJobsParser);
  }

  private void uploadSelectedHistory(int position) {
    JSONObject obj = new JSONObject();
    try {
      obj.put("id", mAdapter.getItem(position).getId());
      getFinalHttp().postJson(Constants.ServiceURL.URL_SELECT_WORK_HISTORY, obj, mUploadParser);
    } catch (Exception e) {
      // Errors are only printed, so the screen stays open with the row's radio button checked.
      e.printStackTrace();
    }
  }

  private void refreshAdapter(List<UserWorkingBean> list) {
    // A null or empty result hides the title text.
    mTitleText.setVisibility(list!=null && !list.isEmpty()?View.VISIBLE:View.GONE);
    // The first result builds the adapter with the old company and position as defaults; later
    // results only swap its list.
    if (mAdapter == null) {
      mAdapter = new HistorySelectAdapter(getActivity(), list);
      mAdapter.setDefualtCompany(mOldCompany);
      mAdapter.setDefualtPosition(mOldPosition);
      mHistoryListView.setAdapter(mAdapter);
    } else {
      mAdapter.setList(list);
      mAdapter.notifyDataSetChanged();
    }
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
