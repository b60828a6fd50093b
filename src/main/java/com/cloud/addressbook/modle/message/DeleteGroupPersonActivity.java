/*
 * Lets the user pick members to remove from a group chat and submits the removal. initView drops
 * the current user from the "users" extra, indexes the rest by id in mUserHashMap, and addPerson
 * draws them four to a row. Each delete tap moves a user into mDeleteMap and redraws the grid. The
 * save button sends the removed ids to the server. On success it either returns to the main tab
 * when nobody is left, or records a group system message and hands the remaining members back as
 * the "users" result.
 */
package com.cloud.addressbook.modle.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.im.bean.User;
import com.cloud.addressbook.im.manager.IMManager;
import com.cloud.addressbook.modle.main.ui.MainTabActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑群成员
 * 
 */
public class DeleteGroupPersonActivity extends BaseTitleActivity {
    
    protected static final String TAG = DeleteGroupPersonActivity.class.getSimpleName();
    
    // 显示头像
    private FinalBitmap mFinalBitmap;
    /**
     * One display config is reused for every avatar, and addPerson resets its default colour
     * before each display call.
     */
    private BitmapDisplayConfig mConfig;
    // 群成员
    private HashMap<String, User> mUserHashMap;
    /**
     * Members marked for removal, keyed by user id like mUserHashMap; it is filled only by the
     * delete icon and read when saving.
     */
    private HashMap<String, User> mDeleteMap;
    // 参与人的layout
    private LinearLayout mContactsLayout;
    /**
     * 群ID
     */
    private String mGroupId;
    private String mGroupIcon;

    @Override
    protected void onTitleActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.delete_chat_group_layout);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initView() {
        mConfig = new BitmapDisplayConfig(this);
        mConfig.setRoundIcon(true);
        // The "users" extra is cast to an ArrayList of User; a null extra makes the loop below
        // throw.
        ArrayList<User> users = (ArrayList<User>) getIntent().getSerializableExtra("users");
        // 除去自己不能删除
        String userId = SharedPrefrenceUtil.getInstance().getString("user_id");
        // Only the first entry matching the stored user_id is removed. The break is required
        // because removing from the list mid-iteration would make the for-each throw
        // ConcurrentModificationException on its next step.
        for(User user : users) {
            if (user.getId().equals(userId)) {
                users.remove(user);
                break;
            }
        }
        mFinalBitmap = FinalBitmap.create(getActivity());
        mContactsLayout = (LinearLayout) findViewById(R.id.contact_layout);
        mUserHashMap = new HashMap<String, User>();
        mDeleteMap = new HashMap<String, User>();
        // Entries go into a HashMap keyed by id, so a duplicate id keeps only the last user and
        // the grid order follows the map rather than the extra.
        for (User user : users) {
            mUserHashMap.put(user.getId(), user);
        }
        mGroupId = getIntent().getStringExtra("groupId");
        setRightButtonName(R.string.save);
        addPerson(mUserHashMap);
    }

    /**
     * 参与人
     * 
     * @param userList
     */
    private void addPerson(HashMap<String, User> userList) {
        // A null map draws nothing and leaves the existing rows in place.
        if (userList != null) {
            // Every call rebuilds the whole grid from scratch, which is how a delete tap makes the
            // removed member disappear.
            mContactsLayout.removeAllViews();
            Collection<User> userValues = userList.values(); // 获取hashmap中所有的value
            // The avatar side starts from a quarter of the screen minus padding on both sides. For
            // example, a 1080 px screen with 10 px padding gives 270 - 20 = 250 px, and text
            // padding is taken off twice more below.
            int itemW = getScreenW() / 4 - getResources().getDimensionPixelSize(R.dimen.person_icon_pandding) * 2;
            int count = 0;
            LinearLayout linearLayout = null;
            for (final User user : userValues) {
                count++;
                // A new row starts at items 1, 5, 9 and so on, so six members give a row of four
                // and a row of two; this also sets linearLayout before its first use.
                if (count % 4 == 1) {
                    linearLayout = getLinearlayout();
                }
                View view = View.inflate(getActivity(), R.layout.delete_contact_h_scroll_item, null);
                TextView nameTextView = (TextView)view.findViewById(R.id.name_text);
                TextView iconTextView = (TextView)view.findViewById(R.id.contact_icon);
                final LinearLayout layout = (LinearLayout)view.findViewById(R.id.delete_layout);
                view.findViewById(R.id.delete_icon).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Moves the member from the shown set to the pending-removal set and
                        // redraws; nothing reaches the server until save.
                        mDeleteMap.put(user.getId(), user);
                        mUserHashMap.remove(user.getId());
                        addPerson(mUserHashMap);
                    }
                });
                // The cell, its item_layout and its delete_layout are all forced to a quarter of
                // the screen width so that four fit in one row.
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(getScreenW() /4,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(itemParams);
                RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
                // 修改item的宽
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
                params.width = getScreenW()/4;
                RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(getScreenW() /4,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.setLayoutParams(layoutParam);
                relativeLayout.setLayoutParams(params);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemW
                        - getResources().getDimensionPixelSize(R.dimen.text_pannding) * 2, itemW
                        - getResources().getDimensionPixelSize(R.dimen.text_pannding) * 2);
                iconTextView.setLayoutParams(layoutParams);
                nameTextView.setText(user.getUsername());
                nameTextView.setGravity(Gravity.CENTER);
                // The shared config is changed for each user, so the colour has to be set right
                // before this display call.
                mConfig.setDefaultContentColor(getResources().getColor(
                        ColorUtil.getPhotoBgColor(user.getColor())));
                // Shows the avatar image, with CheckUtil.getLastChar of the username as the
                // fallback text.
                mFinalBitmap.displayDefaultBackground(iconTextView, user.getImage(),
                        String.valueOf(CheckUtil.getLastChar(user.getUsername())), mConfig);
                linearLayout.addView(view);
            }

        }
    }
    
    @Override
    protected void leftButtonClick() {
        
    }

    @Override
    protected void rightButtonClick() {
         // With no member marked, the request is skipped and only a hint is shown.
         if (mDeleteMap.isEmpty()) {
             ToastUtil.showMsg("请选择需要删除的群员.");
             return;
         }
        postDeleteUser();
    }

    private void postDeleteUser() {
        CommonParser commonParser = new CommonParser(getActivity());
        commonParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

            @Override
            public void onAsyncEnd(String t, Object[] result, int tag) {
                // On success, the names of removed members are joined with commas, e.g. "A,B", and
                // the users are collected into usersData in the same order for the system message.
                Intent intent = new Intent();
                Collection<User> users = mUserHashMap.values();
                ArrayList<User> arrayList = new ArrayList<User>();
                String addName = "";
                Collection<User> c = mDeleteMap.values();
                User [] usersData = new User[c.size()];
                int index = 0;
                for (User user : c) {
                    if (TextUtils.isEmpty(addName)) {
                        addName = user.getUsername();
                    } else {
                        addName += "," + user.getUsername();
                    }
                    usersData[index++] = user;
                }
                for (User user : users) {
                    arrayList.add(user);
                }
                // 成员已全部删除，返回主页
                if (mUserHashMap.isEmpty()) {
                    intent.setClass(getActivity(), MainTabActivity.class);
                    // Single-top plus clear-top reuses a MainTabActivity already in the stack and
                    // closes every activity above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清除之上的页面
                    startActivity(intent);
                } else {
                    String content = getString(R.string.delete_friend_out_of_group, SharedPrefrenceUtil
                            .getInstance().getString("user_name"), addName);
                    // The group name is looked up from IMManager's conversation for mGroupId, and
                    // the removed users are passed along with the message text.
                    IMManager.getInstance().insertGroupSystemMessage(content, 2, mGroupId, IMManager.getInstance().getConversationById(mGroupId).getName(), mGroupIcon, true, usersData);
                    // The caller receives the members still shown, without the current user, as an
                    // ArrayList under "users".
                    intent.putExtra("users", arrayList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {

            }
        });

        // Request body shape: {"gchat":{"id":groupId},"users":[{"id":userId,"flag":-1},...]}, with
        // one entry per marked member.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray userJsonArray = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("id", mGroupId);
            jsonObject.put("gchat", object);
            Collection<User> users = mDeleteMap.values();
            for (User user : users) {
                JSONObject userObject = new JSONObject();
                userObject.put("id", user.getId());
                userObject.put("flag", -1);
                userJsonArray.put(userObject);
            }
            jsonObject.put("users", userJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getFinalHttp().postJson(Constants.ServiceURL.URL_GROUP_CHAT_SETTING_EDIT, jsonObject, commonParser);
    }

    
    private LinearLayout getLinearlayout() {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The row is attached to the container before it is returned, so rows appear in creation
        // order.
        mContactsLayout.addView(linearLayout);
        return linearLayout;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Page analytics start and end with the activity being resumed and paused, tagged with the
        // class name.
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
