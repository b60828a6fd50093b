/*
 * Shows and edits one contact group: its pending members appear in a four-column grid, and the
 * user can remove members, rename the group, save it, save it as a new group or delete it. Members
 * are read from the shared SMSHelper maps. Removing a member updates those maps, and postPersonNet
 * turns the add and delete maps into a contacts array that it posts with CreateGroupParser.
 * Deleting posts the group id through DeleteGroupParser. One NotifyDialog serves both the save
 * prompt and the delete prompt, and isSave, set before each show, decides what its buttons do.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.async.parser.CreateGroupParser;
import com.cloud.addressbook.async.parser.DeleteGroupParser;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.UserGroupBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.InputUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.sms.SMSHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteGroupContactsActivity extends BaseTitleActivity implements View.OnClickListener {

    
    // init variables
    protected static final String TAG = "DeleteGroupContactsActivity";
    
    // init views
    private LinearLayout mContactsLayout;    
    /**
     * Its text is the group name that gets posted; it is compared with mUserGroupBean's name to
     * detect an unchanged edit and to reject save-as-new under the same name.
     */
    private EditText mGroupName;
    
    private Button mDeleteButton, mSaveAsNewGroupBtn;
    private DeleteGroupParser mDeleteGroupParser;
    private FinalBitmap mFinalBitmap;
    private CreateGroupParser mCreateGroupParser;
    private NotifyDialog mNotifyDialog;
    /**
     * isEdit comes from the intent extra keyed by getIntentTag(); when it is false the group is
     * new and every post sends an empty id.
     */
    private boolean isSave,isEdit;//来判断是保存数据还是删除此组
    /**
     * Becomes true only after a member is removed, and is then passed to postNet as asNew.
     */
    private boolean enableSaveNew;//来判断是否可以另存为新组
    private BitmapDisplayConfig mConfig;
    
    /**
     * Read from the "edit_intent_value" extra and may be null; deleteGroup handles null, while the
     * edit paths call getId() and getName() on it.
     */
    private UserGroupBean mUserGroupBean;

    @Override
    protected void onTitleActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.delete_group_layout);        
    }

    @Override
    protected void leftButtonClick() {
        // Stops the base class from finishing so that the dialog decides; isSave=true makes the
        // right button save and the left button leave without saving.
        setEnableLeftFinish(false);
        isSave=true;//表示要保存    
        mNotifyDialog.setLRButtonText(R.string.do_not_save, R.string.save);
        mNotifyDialog.setDialogContent(R.string.save_group_info);
        if(isEdit){//判断是在编辑页面
            // In edit mode, if neither the name nor the members changed, it returns to the group
            // list without prompting.
            if(didNothingInThisPage(mGroupName.getText().toString())){
                goNextPage();
            }else{
                mNotifyDialog.show();
            }
        }else{
            mNotifyDialog.show();
        }
    }

    @Override
    protected void rightButtonClick() {//保存
        postNet(false);
    }
    /**
     * asNew sends an empty id, which posts the group as a new one; for example, editing group "A"
     * with asNew true and the name still "A" shows the duplicate toast, and the name "B" calls
     * postPersonNet("", "B").
     */
    private void postNet(boolean asNew ){
        //增加组
        if(TextUtils.isEmpty(mGroupName.getText().toString().trim())){
            ToastUtil.showMsg(R.string.input_group_name);
        }else{
            if(asNew && mUserGroupBean!=null&&mUserGroupBean.getName().equals(mGroupName.getText().toString().trim())){
                ToastUtil.showMsg(R.string.group_name_duplicated);
            }else{
                if(isEdit){
                    // An existing group keeps its id unless asNew is set; pages for a new group
                    // always send an empty id.
                    postPersonNet(asNew?"":mUserGroupBean.getId(),mGroupName.getText().toString());
                }else{
                    postPersonNet("",mGroupName.getText().toString());
                }
            }
        }
    }

    @Override
    protected void initView() {
        // One config is shared by every avatar; addPerson changes its colour before some display
        // calls.
        mConfig = new BitmapDisplayConfig(this);
        mConfig.enableRectBorder(false);
        setBaseTitle(R.string.edit_group);
        setLeftAndRightButtonIsVisibale(true, true);
        setRightButtonName(R.string.save);
        mDeleteGroupParser = new DeleteGroupParser(getActivity());
        mDeleteGroupParser.setDialogShow(true);
        mFinalBitmap = FinalBitmap.create(getActivity());
        mNotifyDialog=new NotifyDialog(this);
        mContactsLayout = (LinearLayout)findViewById(R.id.contact_layout);
        mGroupName=(EditText) findViewById(R.id.group_name);
        mDeleteButton=(Button) findViewById(R.id.delete_button);
        mCreateGroupParser=new CreateGroupParser(getActivity());
        mCreateGroupParser.setDialogShow(true);
        mSaveAsNewGroupBtn = (Button) findViewById(R.id.save_another_btn);
        InputUtil.hideKeyBoard(getActivity());
        // The group bean, the edit flag and the prefilled name come from three separate extras, so
        // the field text is not taken from the bean.
        mUserGroupBean=(UserGroupBean) getIntent().getSerializableExtra("edit_intent_value");
        isEdit=getIntent().getBooleanExtra(getIntentTag(), false);
        mGroupName.setText(getIntent().getStringExtra("name_value"));
        // Runs after the views are looked up; bindListener needs mNotifyDialog to exist already.
        addPerson();
        bindListener();
    }
    private void bindListener(){
        mSaveAsNewGroupBtn.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mNotifyDialog.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {
            
            @Override
            public void onRightDialogButtonClick() {
                
                // On the save prompt it calls postPersonNet directly, not postNet, so here the
                // emptiness check uses the untrimmed text and asNew does not apply.
                if(isSave){
                    if(TextUtils.isEmpty(mGroupName.getText())){
                        ToastUtil.showMsg(R.string.input_group_name);
                    }else{
                        if(isEdit){
                            postPersonNet(mUserGroupBean.getId(),mGroupName.getText().toString());
                        }else{
                            postPersonNet("",mGroupName.getText().toString());
                        }
                    }
                }else{
                    // The right button ("sure") on the delete prompt deletes the group.
                    deleteGroup();
                }
            }
            
            @Override
            public void onLeftDialogButtonClick() {
                // On the delete prompt the left button only cancels.
                if(!isSave){
                    return;
                }
                // The left button ("do not save") on the save prompt closes the page without
                // posting.
                finish();
            }
        });
    }
    private void deleteGroup(){
        // With no loaded group there is nothing to delete on the server, so it only returns to the
        // list.
        if (mUserGroupBean == null) {
            goNextPage();
        }else{
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                // The request body is a one-element array: [{"id": groupId}].
                jsonObject.put("id",mUserGroupBean.getId());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mDeleteGroupParser.setParams(0, mUserGroupBean);
            getFinalHttp().postJsonArray(
                    Constants.ServiceURL.URL_DELETE_GROUP, jsonArray,
                    mDeleteGroupParser);
        }
    }
    /**
     * Rebuilds the whole grid from SMSHelper's change-view map and runs again after each removal;
     * if the map is null, the grid is left untouched.
     */
    private void addPerson() {//增加人员
        if (SMSHelper.getInstance().getChangeViewMap() != null) {
            // Clearing first stops a rebuild from duplicating rows.
            mContactsLayout.removeAllViews();
            Collection<HeaderNameInter> headerNameInters = SMSHelper
                    .getInstance().getChangeViewMap().values();
            Iterator<HeaderNameInter> iterator = headerNameInters.iterator();
            int count = 0;
            LinearLayout linearLayout = null;
            // Avatar cell width: a quarter of the screen minus the padding on both sides, so a
            // 1080px screen with 10px padding gives 270-20=250.
            int itemW = getScreenW() / 4 - getResources().getDimensionPixelSize(R.dimen.person_icon_pandding) * 2 ;           
            while (iterator.hasNext()) {
                count++;
                // Starts a new row at items 1, 5, 9 and so on, so four cells fill each row;
                // because count reaches 1 on the first pass, linearLayout is set before the first
                // addView.
                if (count % 4 == 1) {
                    linearLayout = getLinearlayout();
                }
                HeaderNameInter headerNameInter = iterator.next();
                // The cast assumes every value in the map is a ContactListBean.
                final ContactListBean contactListBean = (ContactListBean) headerNameInter;              
                View view = View.inflate(getActivity(),
                        R.layout.delete_contact_h_scroll_item, null);
                TextView nameTextView = (TextView) view.findViewById(R.id.name_text);
                TextView iconTextView = (TextView) view.findViewById(R.id.contact_icon);
                final LinearLayout layout = (LinearLayout)view.findViewById(R.id.delete_layout);
                View deleteIcon = view.findViewById(R.id.delete_icon);
                deleteIcon.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Any removal enables the save-as-new button and recolours it.
                        enableSaveNew=true;
                        mSaveAsNewGroupBtn.setEnabled(enableSaveNew);
                        mSaveAsNewGroupBtn.setTextColor(getResources().getColor(R.color.c1));
                        // Drops the member from the shown map. A member added during this visit
                        // only has its pending add cancelled, while a member found in the local
                        // map is recorded in the delete map so that the save removes it on the
                        // server.
                        SMSHelper.getInstance().getChangeViewMap().remove(contactListBean.getId());
                        if (SMSHelper.getInstance().getAddMap() != null&&SMSHelper.getInstance().getAddMap().containsKey(contactListBean.getId())) {
                            SMSHelper.getInstance().getAddMap().remove(contactListBean.getId());
                        } 
                        if (SMSHelper.getInstance().getLocalMap() != null&&SMSHelper.getInstance().getLocalMap().containsKey(contactListBean.getId())) {
                            SMSHelper.getInstance().getDeleteMap().put(contactListBean.getId(), contactListBean);
                        }
                        // Redraws the grid without the removed member.
                        addPerson();
                    }
                });
                // Each cell takes a quarter of the screen width so that four fit in a row.
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(getScreenW() / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(itemParams);
                RelativeLayout relativeLayout=(RelativeLayout) view.findViewById(R.id.item_layout);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
                params.width = getScreenW() / 4;//组件
                RelativeLayout.LayoutParams layoutParam=new RelativeLayout.LayoutParams(getScreenW() / 4, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layout.setLayoutParams(layoutParam);
                relativeLayout.setLayoutParams(params);
                //头像
                LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(itemW - getResources().getDimensionPixelSize(R.dimen.text_pannding)*2 , itemW - getResources().getDimensionPixelSize(R.dimen.text_pannding)*2 );
                LinearLayout.LayoutParams nameLayoutParams=(LinearLayout.LayoutParams) nameTextView.getLayoutParams();
                nameLayoutParams.width=itemW;
                nameTextView.setGravity(Gravity.CENTER);
                iconTextView.setLayoutParams(layoutParams);
                nameTextView.setText(contactListBean.getName());
                if (TextUtils.isEmpty(contactListBean.getImageUrl())) {
                    // With no image URL, an end name found within the digit string gets the
                    // default icon; otherwise a colour from the contact drives a background that
                    // shows the last character of the show name.
                    if ("0123456789".contains(contactListBean.getEndName())) {
                        iconTextView.setBackgroundResource(R.drawable.default_user_icon);
                    } else {
                        mConfig.setDefaultContentColor(getResources()
                                .getColor(
                                        ColorUtil.getPhotoBgColor(contactListBean
                                                .getColor())));
                        mConfig.setRoundBorder(false);
                        iconTextView.setText(String.valueOf(CheckUtil
                                .getLastChar(contactListBean.getShowName())));
                        mFinalBitmap.displayDefaultBackground(iconTextView,
                                contactListBean.getImageUrl(),
                                String.valueOf(CheckUtil.getLastChar(contactListBean.getShowName())), mConfig);
                    }
                } else {                   
                        // With an image URL it reuses mConfig exactly as the last coloured item
                        // left it.
                        mFinalBitmap.displayDefaultBackground(iconTextView,
                                contactListBean.getImageUrl(),
                                String.valueOf(CheckUtil.getLastChar(contactListBean.getShowName())), mConfig);
                }
                linearLayout.addView(view);
            }
        }
    }

    /**
     * The row is attached to mContactsLayout before it is returned, so callers only need to add
     * cells to it.
     */
    private LinearLayout getLinearlayout() {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        mContactsLayout.addView(linearLayout);
        return linearLayout;
    }

    /**
     * Appends {"id", "flag"} for each contact in the map; a null map adds nothing.
     */
    private void getJson(HashMap<String, HeaderNameInter> hashMap, int flag,
            JSONArray jsonArray) throws JSONException {
        if (hashMap != null) {
            Collection<HeaderNameInter> headerNameInters = hashMap.values();
            Iterator<HeaderNameInter> iterator = headerNameInters.iterator();
            while (iterator.hasNext()) {
                JSONObject object = new JSONObject();
                HeaderNameInter headerNameInter = iterator.next();
                ContactListBean contactListBean = (ContactListBean) headerNameInter;
                object.put("id", contactListBean.getId());
                object.put("flag", flag);
                jsonArray.put(object);
            }
        }
    }
    /**
    * 保存成为普通组或者保存(修改)群组
    * @param {object} name 群组名称
    */
    private void postPersonNet(String id,String name) {
        if(TextUtils.isEmpty(name)){
            ToastUtil.showMsg(getResources().getString(R.string.forbidden_null_group_name));
        }else{
            if(isEdit){//判断是在编辑页面
                // An unchanged edit starts the group list, and the request below is still built
                // and posted.
                if(didNothingInThisPage(name)){
                    goNextPage();
                }
            }
            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject groupJsonObject = new JSONObject();
                groupJsonObject.put("id", id);
                groupJsonObject.put("name", name);
                jsonObject.put("group", groupJsonObject);
                JSONArray jsonArray = new JSONArray();
                // Flag 1 marks added contacts and flag 2 removed ones; an added "a" and a removed
                // "b" give [{"id":"a","flag":1},{"id":"b","flag":2}].
                getJson(SMSHelper.getInstance().getAddMap(), 1, jsonArray);
                getJson(SMSHelper.getInstance().getDeleteMap(), 2, jsonArray);
                // The parser receives the add and delete maps as params 0 and 1 and the shown
                // members; in edit mode it also gets the group bean and the new name as params 2
                // and 3.
                mCreateGroupParser.setParams(0, SMSHelper.getInstance().getAddMap());
                mCreateGroupParser.setParams(1, SMSHelper.getInstance().getDeleteMap());
                mCreateGroupParser.setmChanggeContact(SMSHelper.getInstance().getChangeViewMap());
                if(isEdit){
                    mCreateGroupParser.setParams(2, mUserGroupBean);
                    mCreateGroupParser.setParams(3, name);
                }
                jsonObject.put("contacts", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getFinalHttp().postJson(Constants.ServiceURL.URL_GROUP_EDIT,
                    jsonObject, mCreateGroupParser);
        }
    } 
    /**
    * 判断更改后的群组是否与未更改之前一致
    * @param {object} name 群组名称
    */
    private boolean didNothingInThisPage(String name){
        // Returns true only when the name equals the stored name and both maps are null or both
        // are empty; if one is null and the other empty it returns false. It needs mUserGroupBean
        // to be non-null.
        if ((SMSHelper.getInstance().getAddMap() == null&&SMSHelper.getInstance().getDeleteMap() == null)&&name.equals(mUserGroupBean.getName())){
            return true;
        }else if ((SMSHelper.getInstance().getAddMap() != null&&SMSHelper.getInstance().getDeleteMap() != null&&SMSHelper.getInstance().getAddMap().isEmpty()&&SMSHelper.getInstance().getDeleteMap().isEmpty())&&name.equals(mUserGroupBean.getName())){
            return true;
        }else{
            return false;
        }
    }
    /**
    * 回流到联系人列表
    */
    private void goNextPage() {
        Intent intent = new Intent(getActivity(), ContactsGroupActivity.class);
        // CLEAR_TOP clears the activities above an existing ContactsGroupActivity, this one
        // included.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_button:                
                // isSave=false makes the right button delete and the left button only cancel.
                isSave=false;//表示要删除    
                mNotifyDialog.setLRButtonText(R.string.cancel, R.string.sure);
                mNotifyDialog.setDialogContent(R.string.delete_group_info);
                mNotifyDialog.show();
            break;
           case R.id.save_another_btn:
               // Until a member is removed, enableSaveNew is false, so this acts like a normal
               // save of the same group.
               postNet(enableSaveNew);
               break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session and page tracking, closed again in onPause.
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
