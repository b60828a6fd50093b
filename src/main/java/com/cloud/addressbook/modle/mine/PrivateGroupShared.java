/*
 * Lets the user choose which of their groups a contact belongs to, and returns the chosen group
 * ids to the caller as a JSON array. The caller passes a mode flag and a serialized list of the
 * contact's current groups, which seed mContactGroupMap keyed by group id. The full group list is
 * fetched from the application object on a background task. reInitView redraws both panels from
 * these two maps: the lower panel shows every group, highlighted when selected, and a tap toggles
 * it; the upper panel shows only the selected groups, and a tap removes one. Tags wrap into rows
 * by measured text width against screen width.
 */
package com.cloud.addressbook.modle.mine;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.async.parser.PrivateGroupParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.modle.bean.UserGroupBean;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择分组类
 */
public class PrivateGroupShared extends BaseTitleActivity implements View.OnClickListener {

    protected static final String TAG = PrivateGroupShared.class.getSimpleName();

    private PrivateGroupParser mPrivateGroupParser;

    private LinearLayout mContactGroupLayout;

    private LinearLayout mUserGroupLayout;

    private LinearLayout mLinearLayout;

    /**
     * Selected groups keyed by id. This is the only selection state; both panels draw from it and
     * postNet reads it.
     */
    private HashMap<String, UserGroupBean> mContactGroupMap;

    /**
     * Every group the user has, null until AsyncUserGroup has finished.
     */
    private HashMap<String, UserGroupBean> mGroupBeans;

    /**
     * DETAIL_INTENT and BACKGROUND_INTENT match the flag values 1 and 2 tested in postNet.
     */
    public static final int DETAIL_INTENT = 1;

    public static final int BACKGROUND_INTENT = 2;

    /**
     * Mode read from the launching intent, or -1 when the extra is absent.
     */
    private int flag;

    @Override
    protected void onTitleActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.private_add_group_for_contact);
    }

    @Override
    protected void leftButtonClick() {

    }

    @Override
    protected void rightButtonClick() {
        postNet();
    }

    @Override
    protected void initView() {
        mContactGroupMap = new HashMap<String, UserGroupBean>();
        // With flag -1, postNet adds neither the detail_group nor the bg_group extra.
        flag = getIntent().getIntExtra(getIntentTag(), -1);
        @SuppressWarnings("unchecked")
        List<UserGroupBean> groupBeans = (List<UserGroupBean>) getIntent()
                .getSerializableExtra(getIntentValueTag());
        // Without a passed list, the screen starts with nothing selected.
        if (groupBeans != null) {
            for (UserGroupBean userGroupBean : groupBeans) {
                mContactGroupMap.put(userGroupBean.getId(), userGroupBean);
            }
        }
        setLeftAndRightButtonIsVisibale(true, true);
        setRightButtonName(R.string.save);
        mPrivateGroupParser = new PrivateGroupParser(getActivity());
        setBaseTitle(R.string.add_group_to_him);
        mContactGroupLayout = (LinearLayout) findViewById(R.id.group_layout);
        mUserGroupLayout = (LinearLayout) findViewById(R.id.user_group_layout);
        mContactGroupLayout.setOnClickListener(this);
        mUserGroupLayout.setOnClickListener(this);
        AsyncUserGroup asyncUserGroup = new AsyncUserGroup();
        // Both panels stay empty until onPostExecute triggers the first reInitView.
        asyncUserGroup.execute("");
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * @Description 初始化分组
     */
    private void initGroup(HashMap<String, UserGroupBean> groupMap) {
        // All rows are rebuilt on each call, so earlier tags never linger.
        mContactGroupLayout.removeAllViews();
        if (mLinearLayout != null)
            mLinearLayout.removeAllViews();
        // Width available per row: the screen width minus one tag padding.
        final int w = getScreenW() - getResources().getDimensionPixelSize(R.dimen.tag_pannding);
        // 计算当前行已占用的宽度
        int totalLengh = 0;
        mLinearLayout = null;
        if (groupMap != null && !groupMap.isEmpty()) {
            String[] keys = new String[groupMap.size()];
            groupMap.keySet().toArray(keys);
            for (int i = 0; i < keys.length; i++) {
                final UserGroupBean contactGroupBean = groupMap.get(keys[i]);
                // The first row is created only once there is at least one tag.
                if (i == 0) {
                    mLinearLayout = getLayout(mContactGroupLayout);
                }
                TextView groupTextView = getTagText(contactGroupBean.getName(), R.drawable.group_background);
                groupTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing the id and redrawing also clears that group's highlight in the
                        // lower panel.
                        mContactGroupMap.remove(contactGroupBean.getId());
                        reInitView();
                    }
                });

                // Wrapping example: with w = 1000 and tag widths 400, 400 and 300, the first two
                // fit (800). The third makes 1100, so the running width restarts at 300 on a new
                // row. A tag wider than w alone still gets its own row.
                totalLengh += formatGroupText(contactGroupBean.getName());
                if (totalLengh <= w) {
                    mLinearLayout.addView(groupTextView);
                } else {
                    // 换行，并把当前标签放到新行
                    totalLengh = formatGroupText(contactGroupBean.getName());
                    mLinearLayout = getLayout(mContactGroupLayout);
                    mLinearLayout.addView(groupTextView);
                }
            }
        }
        // Space left on the last row for a "new group" label. If there is no row, or the label
        // would not fit, an empty row is appended.
        int addLength = w - totalLengh - formatGroupText(getResources().getString(R.string.new_group));
        if (mLinearLayout == null || addLength < 0) {
            mLinearLayout = getLayout(mContactGroupLayout);
        }
    }

    /**
     * @Description 初始化该联系人的分组
     */
    private void initUserGroup(final HashMap<String, UserGroupBean> contactGroupMap,
                               HashMap<String, UserGroupBean> groupMap) {
        mUserGroupLayout.removeAllViews();
        final int w = getScreenW() - getResources().getDimensionPixelSize(R.dimen.tag_pannding);
        int totalLengh = 0;
        LinearLayout linearLayout = null;
        // Before the background load finishes this map is null, and the panel stays empty.
        if (groupMap != null) {
            String[] keys = new String[groupMap.size()];
            groupMap.keySet().toArray(keys);
            for (int i = 0; i < keys.length; i++) {
                final UserGroupBean groupBean = groupMap.get(keys[i]);
                TextView groupTextView = null;
                // A group is drawn highlighted with white text only when its id is in the
                // selection map.
                if (contactGroupMap != null && contactGroupMap.containsKey(keys[i])) {
                    groupTextView = getTagText(groupBean.getName(), R.drawable.group_background);
                    groupTextView.setTextColor(getResources().getColor(R.color.white));
                } else {
                    groupTextView = getTagText(groupBean.getName(), R.drawable.gray_group_bg);
                }

                if (i == 0) {
                    linearLayout = getLayout(mUserGroupLayout);
                }

                groupTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap toggles selection. Adding stores a new UserGroupBean copying id,
                        // name and time, not the shown bean itself.
                        if (mContactGroupMap.containsKey(groupBean.getId())) {
                            mContactGroupMap.remove(groupBean.getId());
                        } else {
                            UserGroupBean contactGroupBean = new UserGroupBean();
                            contactGroupBean.setId(groupBean.getId());
                            contactGroupBean.setName(groupBean.getName());
                            contactGroupBean.setTime(groupBean.getTime());
                            mContactGroupMap.put(groupBean.getId(), contactGroupBean);
                        }
                        reInitView();
                    }
                });
                totalLengh += formatGroupText(groupBean.getName());
                if (totalLengh <= w) {
                    linearLayout.addView(groupTextView);
                } else {
                    // 换行，并把当前标签放到新行
                    totalLengh = formatGroupText(groupBean.getName());
                    linearLayout = getLayout(mUserGroupLayout);
                    linearLayout.addView(groupTextView);
                }
            }
        }
    }

    /**
     * 刷新UI
     */
    private void reInitView() {
        // Both panels are redrawn from the same selection map, so they stay consistent after every
        // toggle.
        initUserGroup(mContactGroupMap, mGroupBeans);
        initGroup(mContactGroupMap);
    }

    /**
     * @Description 初始化tag标签
     */
    private TextView getTagText(String name, int bgRes) {
        // Uses the same group_text_w padding and tag_pannding margin that formatGroupText adds, so
        // measured widths match drawn ones.
        TextView groupTextView = new TextView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.tag_pannding);
        groupTextView.setBackgroundResource(bgRes);
        groupTextView.setGravity(Gravity.CENTER_VERTICAL);
        groupTextView.setText(name);
        groupTextView.setTextSize(16);
        groupTextView.setLayoutParams(layoutParams);
        groupTextView.setSingleLine(true);
        groupTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.group_text_w),
                0,
                getResources().getDimensionPixelSize(R.dimen.group_text_w),
                0);
        return groupTextView;
    }

    /**
     * @Description 获取layout
     */
    private LinearLayout getLayout(LinearLayout groupLinearLayout) {
        // Each new row is appended to the given container, with tag padding on the left, top and
        // bottom.
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.tag_pannding),
                getResources().getDimensionPixelSize(R.dimen.tag_pannding),
                0,
                getResources().getDimensionPixelSize(R.dimen.tag_pannding));
        groupLinearLayout.addView(linearLayout);
        return linearLayout;
    }

    private class AsyncUserGroup extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread. The assigned field is read later in onPostExecute, on the
            // main thread.
            mGroupBeans = getAppApplication().getGroupBeans();
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            reInitView();
        }
    }

    /**
     * @Description 返回数据
     */
    private void postNet() {
        Intent intent = new Intent();
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            // Ids are taken in HashMap order, so their order in the array is not defined.
            String[] keys = new String[mContactGroupMap.size()];
            mContactGroupMap.keySet().toArray(keys);
            for (int i = 0; i < keys.length; i++) {
                JSONObject object = new JSONObject();
                object.put("id", mContactGroupMap.get(keys[i]).getId());
                jsonArray.put(object);
            }
            if (flag == 1) {
                jsonObject.put("group0", jsonArray);
            } else {
                jsonObject.put("group1", jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("edite_type", jsonArray.toString());
        // Flag 1 sends the id array as detail_group and flag 2 as bg_group. For example, two
        // selected groups give [{"id":"a"},{"id":"b"}].
        if (flag == 1) {
            intent.putExtra("detail_group", jsonArray.toString());
        } else if (flag == 2) {
            intent.putExtra("bg_group", jsonArray.toString());
        }
        // This uses the same key as the string put above, so the caller reads edite_type as this
        // int flag.
        intent.putExtra("edite_type", flag);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * @Description 获取占位字宽度
     */
    private int formatGroupText(String text) {
        // Width is the text measured at text_format_size, plus twice group_text_w, plus one
        // tag_pannding. For example, 120 + 2×10 + 8 gives 148.
        TextPaint paint = new TextPaint();
        Rect rect = new Rect();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_format_size));
        paint.getTextBounds(text, 0, text.length(), rect);
        float titleWidth = paint.measureText(text);
        int w = (int) titleWidth;
        return w + getResources().getDimensionPixelSize(R.dimen.group_text_w) * 2 + getResources().getDimensionPixelSize(R.dimen.tag_pannding);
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
