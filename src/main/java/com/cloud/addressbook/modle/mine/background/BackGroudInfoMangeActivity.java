/*
 * Shows a person's education and work history as two lists of swipeable rows, and lets the user
 * add, edit and delete their own entries. The launch intent picks the mode. In contact mode, rows
 * are built read-only from the passed contact bean and the add buttons are hidden. In user mode,
 * rows are loaded from the local FinalDb, and tapping a row or an add button opens
 * AddEducationOrWorkingHistoryActivity with tag 179 for education or 180 for work. A returned
 * RESULT_OK, and every finished or failed delete request, makes initList reload from the database
 * and rebuild both lists.
 */
package com.cloud.addressbook.modle.mine.background;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.bean.ConfigFile;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.ContactEducationBean;
import com.cloud.addressbook.modle.bean.ContactJobBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.UserEducationBean;
import com.cloud.addressbook.modle.bean.UserWorkingBean;
import com.cloud.addressbook.util.BackgroudUtil;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.SortContactEducationTime;
import com.cloud.addressbook.util.SortContactJobTime;
import com.cloud.addressbook.util.SortUserEducationTime;
import com.cloud.addressbook.util.SortUserJobTime;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.daimajia.swipe.SwipeLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @ClassName: BackGroudInfoMangeActivity 
 * @Description: 背景管理界面
 */
public class BackGroudInfoMangeActivity extends BaseTitleActivity {

    /**
     * Used both as the log prefix and as the analytics page name in onResume and onPause.
     */
    protected static final String TAG = BackGroudInfoMangeActivity.class.getSimpleName();

    /**
     * Intent extra key under which the tapped education or work bean is handed to the editor
     * screen.
     */
    public static final String SERIALIZABLE = "serializable";
    
    /**
     * The work button is bound to left_btn and the education button to right_btn; both are only
     * wired up in user mode.
     */
    private Button mAddEduInfoBtn, mAddWorkInfoBtn;
    // 添加工作经历或者教育经历layout界面组件
    private LinearLayout mWorkInfoHolder, mBottomBtnHolder, mEduInfoHolder;

    // 教育背景Java Bean集合
    private ArrayList<UserEducationBean> mEducationBeans;
    // 工作背景Java Bean集合
    private ArrayList<UserWorkingBean> mJobBeans;
    
    /**
     * Local database holding the user's own UserWorkingBean and UserEducationBean rows; user mode
     * reads these lists from it on every initList call.
     */
    private FinalDb mFinalDb;
    
    /**
     * True only when the intent carries type_contact equal to 1; decides between read-only contact
     * rendering and editable user rendering.
     */
    private boolean isContact;
    /**
     * Set only in contact mode from the ContactBean extra; they stay null in user mode, and
     * startIntent relies on that.
     */
    private List<ContactEducationBean> mContactEducationBeans;
    private List<ContactJobBean> mContactJobBeans;
    
    /**
     * Wraps the no-data view so addUserWEViewItem can show or hide the empty page.
     */
    private CommEffectUtil mEffectUtil;
    
    /**
     * Replacement default entries chosen in removeBackground and read later by its async callback,
     * so they live in fields rather than locals.
     */
    private UserWorkingBean mNewDefualtJobBean;
    private UserEducationBean mNewDefualtEduBean;

    @Override
    protected void onTitleActivityCreate(Bundle savedInstanceState) {
        // Both education and work lists, the bottom button bar and the no-data view come from this
        // one layout.
        setContentView(R.layout.personal_details_layout);
    }

    @Override
    protected void leftButtonClick() {
        // Only records RESULT_OK for the caller; it does not finish the activity itself.
        setResult(RESULT_OK);
    }

    /**
     * The right title button has no action on this screen.
     */
    @Override
    protected void rightButtonClick() {
    }

    @Override
    protected void initView() {
        mAddWorkInfoBtn = (Button) findViewById(R.id.left_btn);
        mAddEduInfoBtn = (Button) findViewById(R.id.right_btn);
        mWorkInfoHolder = (LinearLayout) findViewById(R.id.working_history_layout);
        mBottomBtnHolder = (LinearLayout) findViewById(R.id.bottom_layout);
        mEduInfoHolder = (LinearLayout) findViewById(R.id.education_layout);
        View nodataView = findViewById(R.id.nodata_layout);
        mEffectUtil = new CommEffectUtil(nodataView);
        // The database must be ready before initList, because user mode loads its lists from it
        // right away.
        mFinalDb = DBHelper.getInstance(getActivity()).getFinalDb();
        // Called last, because rendering needs the holders, buttons and mEffectUtil found above.
        initList();
    }
    
    private void initList() {
        Intent intent = getIntent();
        // A missing extra falls back to 2, so only an explicit 1 means contact mode; for example,
        // 0 or no extra both give user mode.
        isContact = intent.hasExtra("type_contact") 
                && intent.getIntExtra("type_contact", 2) == 1;
        if (isContact) {
            setBaseTitle(R.string.contact_backgroud);
            ContactBean contact = (ContactBean) intent.getSerializableExtra("entity_key");
            mContactJobBeans = contact.getJobs();
            mContactEducationBeans = contact.getEducations();
            addContactWEViewItem(mContactEducationBeans, mContactJobBeans);
            // Hiding the add buttons and never binding listeners keeps a contact's background
            // read-only.
            mBottomBtnHolder.setVisibility(View.GONE);
        } else {
            setBaseTitle(R.string.my_backgroud);
            mJobBeans = (ArrayList<UserWorkingBean>) mFinalDb.findAll(UserWorkingBean.class);
            mEducationBeans = (ArrayList<UserEducationBean>) mFinalDb.findAll(UserEducationBean.class);
            addUserWEViewItem(mEducationBeans, mJobBeans);
            // Rebinding on each reload is harmless because setOnClickListener replaces the
            // previous listener.
            bindListener();
            if ((mEducationBeans == null || mEducationBeans.isEmpty()) 
                    && (mJobBeans == null || mJobBeans.isEmpty())) {
                // With no saved education and no saved work, the stored flag is reset so other
                // screens see no default background entry.
                SharedPrefrenceUtil.getInstance().setBoolean("user_has_default_bk_info", false);
            }
        }
    }
    
    /**
     * Maps a random UUID tag to each swipeable row in user mode so closeSwipeViews can close every
     * row but one.
     */
    private Map<String, SwipeLayout> mSwipeMap = new HashMap<String, SwipeLayout>();
    
    private void addUserWEViewItem(ArrayList<UserEducationBean> mEducationBeans, ArrayList<UserWorkingBean> mJobBeans) {
        mWorkInfoHolder.removeAllViews();
        mEduInfoHolder.removeAllViews();
        
        // The no-data page shows only when both lists are null or empty; one non-empty list is
        // enough to render.
        if ((mEducationBeans == null || mEducationBeans.isEmpty()) 
                && (mJobBeans == null || mJobBeans.isEmpty())) {
            mEffectUtil.showNoDataPageWithMsg(R.string.common_no_content);
            return;
        } else {
            mEffectUtil.hideNoDataPage();
        }
        
        if (mEducationBeans != null && !mEducationBeans.isEmpty()) {
            // Sorts the field list in place, so mEducationBeans keeps this display order after
            // rendering.
            Collections.sort(mEducationBeans, new SortUserEducationTime());
            
            for (int i = 0; i < mEducationBeans.size(); i++) {
                final UserEducationBean eduBean = mEducationBeans.get(i);
                final SwipeLayout swipe = (SwipeLayout) View.inflate(getActivity(), R.layout.backgroud_info_item, null);
                TextView titleText = (TextView) swipe.findViewById(R.id.title_tv);
                TextView contentText = (TextView) swipe.findViewById(R.id.content_tv);
                TextView timeText = (TextView) swipe.findViewById(R.id.time_tv);
                TextView deleteText = (TextView) swipe.findViewById(R.id.delete_tv);
                View divider = swipe.findViewById(R.id.divider_v);
                // The random tag lets closeSwipeViews tell this row apart from the others in
                // mSwipeMap.
                String uuid = UUID.randomUUID().toString();
                swipe.setTag(uuid);
                
                titleText.setText(eduBean.getInstitution());
                contentText.setText(getFormatedEduContent(eduBean));
                // Time reads as start and end joined by " ~ ", each formatted by
                // DateUtil.formatTimeWithYear.
                timeText.setText(new StringBuilder(String.valueOf(DateUtil.formatTimeWithYear(eduBean.getBtime())))
                        .append(" ~ ").append(DateUtil.formatTimeWithYear(eduBean.getEtime())).toString());
                deleteText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Passes whether this row is the current default (selected == 1), which
                        // decides whether removeBackground must pick a replacement.
                        removeBackground(eduBean.getId(), true, eduBean, eduBean.getSelected() == 1);
                    }
                });
                
                swipe.getSurfaceView().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LogUtil.showE(TAG + "---:OnClick被调用");
                        
                        // Closes this row and every other open row before opening the editor, so
                        // no row is left swiped open on return.
                        swipe.close();
                        closeSwipeViews(swipe);
                        
                        // Tag 179 marks an education edit, and the bean goes along so the editor
                        // starts filled in.
                        startIntent(getIntentTag(), 179, eduBean, true);
                    }
                });
                
                swipe.addSwipeListener(new SwipeLayout.SwipeListener() {
                    
                    @Override
                    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                    }
                    
                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                        // When one row starts opening, every other row is closed, so at most one
                        // delete button shows at a time.
                        closeSwipeViews(swipe);
                    }
                    
                    @Override
                    public void onStartClose(SwipeLayout layout) {
                    }
                    
                    @Override
                    public void onOpen(SwipeLayout layout) {
                    }
                    
                    @Override
                    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                    }
                    
                    @Override
                    public void onClose(SwipeLayout layout) {
                    }
                });
                
                // Hides the divider under the last row only; for three entries, i == 2 hides it.
                if (mEducationBeans.size() - 1 == i) {
                    divider.setVisibility(View.INVISIBLE);
                }
                mEduInfoHolder.addView(swipe);
                mSwipeMap.put(uuid, swipe);
            }
            // The holder gets its card background only when it has rows; resource 0 clears it for
            // an empty list.
            mEduInfoHolder.setBackgroundResource(R.drawable.item_backgroud);
        } else {
            mEduInfoHolder.setBackgroundResource(0);
        }
        
        if (mJobBeans != null && !mJobBeans.isEmpty()) {
            // Same in-place sort and row building as education, with company as title and
            // formatted position as content.
            Collections.sort(mJobBeans, new SortUserJobTime());
            
            for (int i = 0; i < mJobBeans.size(); i++) {
                final UserWorkingBean workBean = mJobBeans.get(i);
                final SwipeLayout swipe = (SwipeLayout) View.inflate(getActivity(), R.layout.backgroud_info_item, null);
                TextView titleText = (TextView) swipe.findViewById(R.id.title_tv);
                TextView contentText = (TextView) swipe.findViewById(R.id.content_tv);
                TextView timeText = (TextView) swipe.findViewById(R.id.time_tv);
                TextView deleteText = (TextView) swipe.findViewById(R.id.delete_tv);
                View divider = swipe.findViewById(R.id.divider_v);
                String uuid = UUID.randomUUID().toString();
                swipe.setTag(uuid);
                
                titleText.setText(workBean.getCompany());
                contentText.setText(BackgroudUtil.formatPosition(workBean.getPosition()));
                timeText.setText(new StringBuilder(String.valueOf(DateUtil.formatTimeWithYear(workBean.getBtime())))
                        .append(" ~ ").append(DateUtil.formatTimeWithYear(workBean.getEtime())).toString());
                deleteText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        removeBackground(workBean.getId(), false, workBean, workBean.getSelected() == 1);
                    }
                });
                
                swipe.getSurfaceView().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LogUtil.showE(TAG + "---:OnClick被调用");
                        
                        swipe.close();
                        closeSwipeViews(swipe);
                        
                        // Tag 180 marks a work edit.
                        startIntent(getIntentTag(), 180, workBean, true);
                    }
                });
                
                swipe.addSwipeListener(new SwipeLayout.SwipeListener() {
                    
                    @Override
                    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                    }
                    
                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                        closeSwipeViews(swipe);
                    }
                    
                    @Override
                    public void onStartClose(SwipeLayout layout) {
                    }
                    
                    @Override
                    public void onOpen(SwipeLayout layout) {
                    }
                    
                    @Override
                    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                    }
                    
                    @Override
                    public void onClose(SwipeLayout layout) {
                    }
                });
                if (mJobBeans.size() - 1 == i) {
                    divider.setVisibility(View.INVISIBLE);
                }
                
                mWorkInfoHolder.addView(swipe);
                mSwipeMap.put(uuid, swipe);
            }
            mWorkInfoHolder.setBackgroundResource(R.drawable.item_backgroud);
        } else {
            mWorkInfoHolder.setBackgroundResource(0);
        }
    }
    
    /**
     * Builds the content line as profession followed by a tab and the bracketed degree, for
     * example "Math\t[Bachelor]"; with an empty degree only the profession remains, and a null
     * profession prints as "null" through String.valueOf.
     */
    private String getFormatedEduContent(UserEducationBean eduBean) {
        String degree = BackgroudUtil.getDegreeContent(getActivity(), eduBean.getDegree());
        return new StringBuilder(String.valueOf(eduBean.getProfession())).append(
                TextUtils.isEmpty(degree) ? "" : "\t[" + degree + "]").toString();
    }
    
    /**
     * Contact rows reuse the same item layout but get no delete, click or swipe handlers, and no
     * no-data page is shown when both lists are empty.
     */
    private void addContactWEViewItem(List<ContactEducationBean> mEducationBeans, List<ContactJobBean> mJobBeans) {
        mWorkInfoHolder.removeAllViews();
        mEduInfoHolder.removeAllViews();
        
        if (mEducationBeans != null && !mEducationBeans.isEmpty()) {
            Collections.sort(mEducationBeans, new SortContactEducationTime());
            
            for (int i = 0; i < mEducationBeans.size(); i++) {
                ContactEducationBean eduBean = mEducationBeans.get(i);
                SwipeLayout swipe = (SwipeLayout) View.inflate(getActivity(), R.layout.backgroud_info_item, null);
                TextView titleText = (TextView) swipe.findViewById(R.id.title_tv);
                TextView contentText = (TextView) swipe.findViewById(R.id.content_tv);
                TextView timeText = (TextView) swipe.findViewById(R.id.time_tv);
                View divider = swipe.findViewById(R.id.divider_v);
                
                titleText.setText(eduBean.getInstitution());
                // Unlike user rows, the degree text is appended right after the profession with no
                // tab or brackets.
                contentText.setText(new StringBuilder(String.valueOf(CheckUtil.checkNull(eduBean.getProfession())))
                        .append(BackgroudUtil.getDegreeContent(getActivity(), eduBean.getDegree())).toString());
                timeText.setText(new StringBuilder(String.valueOf(DateUtil.formatTimeWithYear(eduBean.getBtime())))
                    .append(" ~ ").append(DateUtil.formatTimeWithYear(eduBean.getEtime())).toString());
                if (mEducationBeans.size() - 1 == i) {
                    divider.setVisibility(View.INVISIBLE);
                }
                // Disabling swipe keeps the delete action out of reach for contact rows.
                swipe.setSwipeEnabled(false);
                mEduInfoHolder.addView(swipe);
            }
            mEduInfoHolder.setBackgroundResource(R.drawable.item_backgroud);
        } else {
            mEduInfoHolder.setBackgroundResource(0);
        }
        
        if (mJobBeans != null && !mJobBeans.isEmpty()) {
            Collections.sort(mJobBeans, new SortContactJobTime());
            
            for (int i = 0; i < mJobBeans.size(); i++) {
                ContactJobBean workBean = mJobBeans.get(i);
                SwipeLayout swipe = (SwipeLayout) View.inflate(getActivity(), R.layout.backgroud_info_item, null);
                TextView titleText = (TextView) swipe.findViewById(R.id.title_tv);
                TextView contentText = (TextView) swipe.findViewById(R.id.content_tv);
                TextView timeText = (TextView) swipe.findViewById(R.id.time_tv);
                View divider = swipe.findViewById(R.id.divider_v);
                
                titleText.setText(workBean.getCompany());
                contentText.setText(BackgroudUtil.formatPosition(workBean.getPosition()));
                timeText.setText(new StringBuilder(String.valueOf(DateUtil.formatTimeWithYear(workBean.getBtime())))
                    .append(" ~ ").append(DateUtil.formatTimeWithYear(workBean.getEtime())).toString());
                if (mJobBeans.size() - 1 == i) {
                    divider.setVisibility(View.INVISIBLE);
                }
                swipe.setSwipeEnabled(false);
                mWorkInfoHolder.addView(swipe);
            }
            mWorkInfoHolder.setBackgroundResource(R.drawable.item_backgroud);
        } else {
            mWorkInfoHolder.setBackgroundResource(0);
        }
    }
    
    /**
     * With null, every tracked row is closed; with a row, every tracked row except the one whose
     * tag matches is closed.
     */
    private void closeSwipeViews(SwipeLayout swipeLayout) {
        if (mSwipeMap != null && !mSwipeMap.isEmpty()) {
            if (swipeLayout != null) {
                String uuid = (String) swipeLayout.getTag();
                
                Set<String> set = mSwipeMap.keySet();
                for (String key : set) {
                    if (!key.equals(uuid)) {
                        mSwipeMap.get(key).close();
                    }
                }
            } else {
                Set<String> set = mSwipeMap.keySet();
                for (String key : set) {
                    mSwipeMap.get(key).close();
                }
            }
        }
    }
    
    /**
     * 绑定监听
     */
    private void bindListener() {
        //添加工作经历监听
        mAddWorkInfoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blocks adding once the count reaches the configured limit; for example, with a
                // limit of 5 and 5 jobs, only a toast is shown. A null list skips the check.
                if (mJobBeans != null && mJobBeans.size() >= ConfigFile.getInstance().getLimit_own_jobs()) {
                    ToastUtil.showMsg(getString(R.string.work_max_count, ConfigFile.getInstance().getLimit_own_jobs()));
                } else {
                    // Closes every open row before leaving so no delete button stays exposed.
                    closeSwipeViews(null);
                    startIntent(getIntentTag(), 180, false);
                }
            }
        });
        
        //添加教育经历监听
        mAddEduInfoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mEducationBeans != null && mEducationBeans.size() >= ConfigFile.getInstance().getLimit_own_schools()) {
                    ToastUtil.showMsg(getString(R.string.educate_max_count, ConfigFile.getInstance().getLimit_own_schools()));
                } else {
                    closeSwipeViews(null);
                    startIntent(getIntentTag(), 179, false);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK triggers a full reload from the database, which picks up
        // entries saved by the editor.
        if (resultCode == RESULT_OK) {
            initList();
        }
    }
    
    /**
     * Sends a one-element JSON array describing the delete to the server, then on completion
     * removes the row locally and marks the replacement default. Both success and failure end in
     * initList.
     */
    private void removeBackground(final String id, final boolean isEdu, final Object clazz, final boolean isDefault) {
        JSONArray jsonArray = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            // selected tells the server whether the deleted entry was the default, 1 for yes and 0
            // for no.
            object.put("selected", isDefault ? 1 : 0);
            if (isDefault) {
                // 删除的是默认经历时，另选一条作为新的默认经历
                if (isEdu) {
                    mNewDefualtEduBean = getNewDefaultEdu(id);
                    // nid is sent only when a different entry can take over; when the deleted
                    // entry is the only one, the helper returns that same entry and no nid is
                    // added.
                    if (!id.equals(mNewDefualtEduBean.getId())) {
                        object.put("nid", mNewDefualtEduBean.getId());
                    }
                } else {
                    mNewDefualtJobBean = getNewDefaultJob(id);
                    if (!id.equals(mNewDefualtJobBean.getId())) {
                        object.put("nid", mNewDefualtJobBean.getId());
                    }
                }
                
                // Entry kind for the server: 2 for education, 1 for work; sent only for default
                // deletions.
                object.put("type", isEdu ? 2 : 1);
            }
            jsonArray.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = null;
        if (isEdu) {
            url = Constants.ServiceURL.URL_DELET_EDUCATION_BACKGROUND;
        } else {
            url = Constants.ServiceURL.URL_DELET_JOB_BACKGROUND;
        }
        CommonParser commonParser = new CommonParser(getActivity());
        // The request goes to the education or the job delete URL, depending on isEdu.
        getFinalHttp().postJsonArray(url, jsonArray, commonParser);
        commonParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

            @Override
            public void onAsyncEnd(String result, Object[] results, int tag) {
                JsonResultBean resultBean = ResultUtil.parserJson(result);
                if (resultBean.getResult() != null) {
                    try {
                        JSONObject resultJO = new JSONObject(resultBean.getResult());
                        // When the server returns infoscore, the stored profile-completion value
                        // is refreshed.
                        if (resultJO.has("infoscore")) {
                            SharedPrefrenceUtil.getInstance().setString("user_info_completion_degree",
                                    resultJO.getString("infoscore"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
                // Deletes the local row by id; doubling single quotes keeps the id a plain string
                // literal inside the where clause.
                mFinalDb.deleteByWhere(clazz.getClass(), "id='" + String.valueOf(id).replace("'", "''") + "'");
                if (isEdu) {
                    mEducationBeans.remove(mNewDefualtEduBean);
                    if (isDefault) {
                        // The chosen replacement becomes the new default in the local database,
                        // matching the nid sent to the server.
                        mNewDefualtEduBean.setSelected(1);
                        mFinalDb.update(mNewDefualtEduBean);
                    }
                } else {
                    mJobBeans.remove(mNewDefualtJobBean);
                    if (isDefault) {
                        mNewDefualtJobBean.setSelected(1);
                        mFinalDb.update(mNewDefualtJobBean);
                    }
                }
               
                // Reloads from the database so the deleted row disappears and the new default is
                // shown.
                initList();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
                // On failure the local data is left unchanged and the lists are simply rebuilt.
                initList();
            }
        });
    }
    
    /**
     * 当有多份工作时，获取最新默认工作
     */
    private UserWorkingBean getNewDefaultJob(String deleteId) {
        // Needs at least one job. With several, it copies all jobs except the deleted id, sorts
        // the copy with SortUserJobTime and returns the first.
        List<UserWorkingBean> list = new ArrayList<UserWorkingBean>();
        if (mJobBeans.size() > 1) {
            for (int i = 0; i < mJobBeans.size(); i++) {
                if (!deleteId.equals(mJobBeans.get(i).getId())) {
                    list.add(mJobBeans.get(i));
                }
            }
            Collections.sort(list, new SortUserJobTime());
            
            // For example, jobs with ids 1, 2 and 3 and deleteId 2 leave [1, 3]; the one ranked
            // first by the comparator is returned.
            return list.get(0);
        } else {
            // With a single job, that job is returned even though it is the one being deleted.
            return mJobBeans.get(0);
        }
    }
    
    /**
     * 当有多份教育经历时，获取默认教育经历
     */
    private UserEducationBean getNewDefaultEdu(String deleteId) {
        // Same selection as getNewDefaultJob: drop the deleted id, sort the rest by
        // SortUserEducationTime and take the first, or return the only entry when there is one.
        List<UserEducationBean> list = new ArrayList<UserEducationBean>();
        if (mEducationBeans.size() > 1) {
            for (int i = 0; i < mEducationBeans.size(); i++) {
                if (!deleteId.equals(mEducationBeans.get(i).getId())) {
                    list.add(mEducationBeans.get(i));
                }
            }
            Collections.sort(list, new SortUserEducationTime());
            
            return list.get(0);
        } else {
            return mEducationBeans.get(0);
        }
    }
    
    /**
     * Opens the editor in add mode when isModify is false. The tag is stored under the extra key
     * given in requestCode, and the result returns with request code 1.
     */
    private void startIntent(String requestCode, int tag, boolean isModify) {
        Intent intent = new Intent(getActivity(), AddEducationOrWorkingHistoryActivity.class);
        intent.putExtra("function_mode", isModify);
        // The extra key comes from the caller, here getIntentTag(), and its int value (179 or 180)
        // tells the editor which kind of entry to handle.
        intent.putExtra(requestCode, tag);
        // In user mode mContactJobBeans is never assigned and stays null, so both empty flags are
        // sent from the user's own lists.
        if (mContactJobBeans == null && mContactJobBeans == null) {
            if (mJobBeans != null && mJobBeans.size() > 0) {
                intent.putExtra("user_work_empty", false);
            } else {
                intent.putExtra("user_work_empty", true);
            }
            
            if (mEducationBeans != null && mEducationBeans.size() > 0) {
                intent.putExtra("user_education_empty", false);
            } else {
                intent.putExtra("user_education_empty", true);
            }
        } else {
            // Otherwise only the flag for the kind being opened is sent, read from the contact
            // lists or the user lists depending on isContact.
            if (tag == 179) {
                if (isContact) {
                    intent.putExtra("user_education_empty", 
                            (mContactEducationBeans == null || mContactEducationBeans.isEmpty()) ? true : false);
                } else {
                    intent.putExtra("user_education_empty", 
                            (mEducationBeans == null || mEducationBeans.isEmpty()) ? true : false);
                }
            } else {
                if (isContact) {
                    intent.putExtra("user_work_empty", 
                            (mContactJobBeans == null || mContactJobBeans.isEmpty()) ? true : false);
                } else {
                    intent.putExtra("user_work_empty", 
                            (mJobBeans == null || mJobBeans.isEmpty()) ? true : false);
                }
            }
        }
        // Request code 1; onActivityResult reloads on any request code whenever the result is
        // RESULT_OK.
        startActivityForResult(intent, 1);
    }
    
    /**
     * Edit variant: sets the same extras as the add version, plus the bean under SERIALIZABLE so
     * the editor can fill in the existing entry.
     */
    private void startIntent(String requestCode, int tag, Serializable serializable, boolean isModify) {
        Intent intent = new Intent(getActivity(), AddEducationOrWorkingHistoryActivity.class);
        intent.putExtra("function_mode", isModify);
        intent.putExtra(requestCode, tag);
        if (mContactJobBeans == null && mContactJobBeans == null) {
            if (mJobBeans != null && mJobBeans.size() > 0) {
                intent.putExtra("user_work_empty", false);
            } else {
                intent.putExtra("user_work_empty", true);
            }
            
            if (mEducationBeans != null && mEducationBeans.size() > 0) {
                intent.putExtra("user_education_empty", false);
            } else {
                intent.putExtra("user_education_empty", true);
            }
        } else {
            if (tag == 179) {
                if (isContact) {
                    intent.putExtra("user_education_empty", 
                            (mContactEducationBeans == null || mContactEducationBeans.isEmpty()) ? true : false);
                } else {
                    intent.putExtra("user_education_empty", 
                            (mEducationBeans == null || mEducationBeans.isEmpty()) ? true : false);
                }
            } else {
                if (isContact) {
                    intent.putExtra("user_work_empty", 
                            (mContactJobBeans == null || mContactJobBeans.isEmpty()) ? true : false);
                } else {
                    intent.putExtra("user_work_empty", 
                            (mJobBeans == null || mJobBeans.isEmpty()) ? true : false);
                }
            }
        }
        // The bean is passed as a Serializable extra and reaches the editor as a copy.
        intent.putExtra(SERIALIZABLE, serializable);
        startActivityForResult(intent, 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back also reports RESULT_OK; the call below still runs so normal back handling
        // continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session and page tracking, paired with the calls in onPause under the
        // same TAG page name.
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
