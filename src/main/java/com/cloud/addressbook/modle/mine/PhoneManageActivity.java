/*
 * Shows the signed-in user's own phone numbers in a list, with a footer row that opens the
 * add-number screen. initView wires the list, adapter and footer, reads the user id, and then
 * calls initData, which loads the PhoneBean rows for that id from the FinalDb store. If no rows
 * are stored, it shows one entry built from the saved login number instead. refreshAdapter then
 * adds or removes the footer against the configured limit, sorts and redraws. It runs after each
 * load, after onRestart reloads, and when the adapter reports a deletion.
 */
package com.cloud.addressbook.modle.mine;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.adapter.PhoneAdapter;
import com.cloud.addressbook.modle.bean.ConfigFile;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.modle.contactscard.AddPhoneNumActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class PhoneManageActivity extends BaseTitleActivity implements PhoneAdapter.DeletionRefreshLisener {

    protected static final String TAG = PhoneManageActivity.class.getSimpleName();

    private PhoneAdapter mAdapter;

    // 数据库对象
    private FinalDb mFinalDb;

    private String mPersonId;

    private ListView mPhoneListView;

    private View addMorePhone;

    private LinearLayout mFooterView;

    @Override
    protected void onTitleActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.phone_data_layout);
    }

    @Override
    protected void leftButtonClick() {
    }

    @Override
    protected void rightButtonClick() {
    }

    @Override
    protected void initView() {
        setBaseTitle(R.string.mobile_phone);
        setLeftAndRightButtonIsVisibale(true, false);
        mFinalDb = DBHelper.getInstance(getActivity()).getFinalDb();
        mPhoneListView = (ListView) findViewById(R.id.phone_data_listView);
        mFooterView = getFooter();
        // The adapter must exist before setDeletionRefreshLisener, and initPersonId must run
        // before initData, because the query in initData filters on mPersonId.
        mAdapter = new PhoneAdapter(this);

        mPhoneListView.setAdapter(mAdapter);
        mAdapter.setDeletionRefreshLisener(this);
        initPersonId();
        initData();
        bindListener();
    }

    /**
     * @Description 获取footer View
     */
    private LinearLayout getFooter() {
        // The inflated footer is wrapped in one holder, so the same object can be added or removed
        // by checkFooterEffect and receive the click from bindListener.
        LinearLayout holder = new LinearLayout(getActivity());
        addMorePhone = getLayoutInflater().inflate(
                R.layout.add_more_footer, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addMorePhone.setLayoutParams(params);
        holder.addView(addMorePhone);
        return holder;
    }

    /**
     * @Description 获取personId
     */
    private void initPersonId() {
        mPersonId = SharedPrefrenceUtil.getInstance().getString("user_id");
    }

    /**
     * @Description 绑定事件
     */
    private void bindListener() {
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a limit of 5, a list of 6 numbers shows the limit toast. A list of 5 or
                // fewer opens AddPhoneNumActivity, passing 3 and the person id.
                if (mAdapter.getList() != null && mAdapter.getList().size() > ConfigFile.getInstance().getLimit_own_phone()) {
                    ToastUtil.showMsg(getString(R.string.backup_phone_size_max_hint, ConfigFile.getInstance().getLimit_own_phone()));
                } else {
                    startIntent(AddPhoneNumActivity.class, 3, mPersonId);
                }
            }
        });
    }

    /**
     * @Description 初始化数据
     */
    private void initData() {
        try {
            List<PhoneBean> pList = mFinalDb.findAllByWhere(PhoneBean.class, "personId='" + mPersonId + "'");
            // With no stored rows, a PhoneBean built from the login phone number (third argument
            // 2) is shown, so the list is never empty. It is only added to the in-memory list, not
            // saved.
            if (pList.size() < 1) {
                String mobileValue = CheckUtil.formatPhoneNumber(SharedPrefrenceUtil.getInstance().getString("phone_number"));
                PhoneBean pbean = new PhoneBean("", mobileValue, 2);
                pList.add(pbean);
            }
            // The list is handed to the adapter first, so that onDeletionCompleted later works on
            // the same list through getList.
            mAdapter.setList(pList);
            refreshAdapter(pList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloading here makes numbers added on the add-number screen appear on return.
        initData();
    }

    /**
     * 更新UI
     */
    private void refreshAdapter(List<PhoneBean> pList) {
        //检查footer
        checkFooterEffect(pList);
        // Sorting happens before notifyDataSetChanged, so the redraw shows the sorted order with
        // every item closed.
        mAdapter.sortItem();
        mAdapter.closeAllItems();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * @param pList
     * @Description 检查footerview
     */
    private void checkFooterEffect(List<PhoneBean> pList) {
        // The footer stays while the count is at or below the limit: with a limit of 5, 5 items
        // keep it and 6 remove it. The footer-count checks stop the same view from being added
        // twice over repeated refreshes.
        if (pList != null && pList.size() <= ConfigFile.getInstance().getLimit_own_phone() && pList.size() >= 0) {
            if (mPhoneListView.getFooterViewsCount() == 0) {
                mPhoneListView.addFooterView(mFooterView);
            }
            LogUtil.showI("显示footer");
        } else {
            if (mPhoneListView.getFooterViewsCount() != 0) {
                mPhoneListView.removeFooterView(mFooterView);
            }
        }
        LogUtil.showI("pList:" + pList.size());
    }

    @Override
    public void onDeletionCompleted() {
        // The adapter has already changed its list, so the footer is re-checked because the count
        // may have dropped back under the limit.
        refreshAdapter(mAdapter.getList());
    }

    /**
     * Sums each row's measured height plus one divider per row, then sets that as the list height.
     * For example, 3 rows of 120px with a 2px divider give 366px. measure(0, 0) passes unspecified
     * specs, so each row takes its natural size. Nothing happens while mAdapter is null.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 使用ListView对应的Adapter
        if (mAdapter != null) {

            int totalHeight = 0;
            for (int i = 0; i < mAdapter.getCount(); i++) { // mAdapter.getCount()返回数据项的数目
                View listItem = mAdapter.getView(i, null, listView);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight()
                        + listView.getDividerHeight(); // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight;
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing is reported in onResume/onPause pairs, with TAG as the page name.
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
