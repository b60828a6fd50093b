/*
 * Drives a phone dial pad screen that shows recent calls when the number field is empty and T9
 * contact matches while digits are typed. Lifecycle callbacks and a text watcher switch between
 * history mode and search mode, and both rebuild the same list adapter. Picking a row dials the
 * number, or first offers a choice when the contact has several stored numbers. When seven digits
 * starting with "1" are entered, the area of the number is looked up from search results, then a
 * local database, then a network service on a background thread that reports back through a
 * Handler. Swiping a history row offers deletion, which also removes matching system call log
 * rows.
 */
package com.cloud.addressbook.modle.dialing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.interf.OnFragmentShow;
import com.cloud.addressbook.base.ui.BaseTitleFragment;
import com.cloud.addressbook.dialog.BottomDialog;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.manager.CallRecordManager;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.adapter.HistoryDialsAdapter;
import com.cloud.addressbook.modle.bean.CityName;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.Contacts4Search;
import com.cloud.addressbook.modle.bean.Phone;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.modle.contactscard.AddCardViaMobileActivity;
import com.cloud.addressbook.modle.contactscard.ShareContactActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.keyboardutil.MobileInfoService;
import com.cloud.addressbook.util.keyboardutil.PhoneUtil;
import com.cloud.addressbook.util.keyboardutil.pinyinsearch.ContactsHelper;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.widget.ui.XListView;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenu;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenuCreator;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenuItem;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 拨号盘Fragment
 */
public class DialingFragment extends BaseTitleFragment implements AdapterView.OnItemClickListener, OnFragmentShow, View.OnClickListener, XListView.IXListViewListener, ContactManager.OnStatusContactChanged, ContactsHelper.OnContactsLoad {

    protected static final String TAG = DialingFragment.class.getSimpleName();

    private long currentTime;

    private SwipeMenuListView mListView;

    private HistoryDialsAdapter mHistoryDialsAdapter;

    private ContactListBean choosedBean;

    private LinearLayout mHandleStrangeNum;
    private LinearLayout mAddToAddressBook;

    private LinearLayout mAddToExistContact;

    private Intent intent;

    private List<Contacts4Search> contactList;

    private String toConnectPhone;

    private FinalDb mFinalDb;

    private Button mTestButton;

    private BottomDialog mBottomDialog;

    private EditText mPhoneEdit;

    private TextView tv_position;

    private ContactListBean mClb;

    private ContentResolver mContentResolver;

    private List<ContactListBean> searchContacts;

    private static int lastest = 0;

    /**
     * Contacts reported as changed by ContactManager; inflateHistoryList copies and clears it when
     * history is shown and no background pass is running.
     */
    HashSet<ContactListBean> changeSet = new HashSet<>();

    /**
     * Volatile because the background thread in inflateHistoryList resets it while the UI thread
     * reads it.
     */
    private volatile boolean isRunning = false;

    /**
     * Time of the last history load, shown as the last refresh time by onRefresh before the next
     * reload.
     */
    private long mRefruseTime;

    /**
     * When false, the next onResume keeps the typed number and current list; onActivityResult
     * clears it on cancel and onItemClick sets it again.
     */
    private boolean onResumeRefreshData = true;

    /**
     * Numbers shown in the bottom dialog, in the same order as its buttons, so a button position
     * indexes straight into this list.
     */
    private List<String> mNumberList = new ArrayList<>();

    /**
     * Rows shown in history mode; list positions and onActivityResult's "index" extra index into
     * it.
     */
    private List<ContactListBean> mHistoryCallList;

    /**
     * 是否为历史记录
     */
    private boolean isHistory = true;

    private List<ContactListBean> mAllContactList;

    /**
     * Lets the network lookup thread update the location label on the UI thread: what 0 hides it,
     * 1 shows msg.obj as text, 2 refreshes the list adapter.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    tv_position.setVisibility(View.GONE);
                    break;
                case 1:
                    tv_position.setVisibility(View.VISIBLE);
                    tv_position.setText((String) msg.obj);
                    break;
                case 2:
                    mHistoryDialsAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so the fields and the
        // registered contacts listener survive.
        setRetainInstance(true);
        // Registers as the load listener before starting the load, so onContactsLoadSuccess can
        // rebuild the history once contacts are ready.
        ContactsHelper.getInstance().setOnContactsLoad(this);
        ContactsHelper.getInstance().startLoadContacts(null);
    }

    @Override
    public int setCurrentView() {
        return R.layout.dial_layout;
    }

    /**
     * Looks up the views and wires the listeners. The soft keyboard is disabled before the text
     * watcher is attached, so only the in-app dial pad enters digits.
     */
    @Override
    public void onFragmentCreate() {
        contactList = new ArrayList<Contacts4Search>();
        mFinalDb = DBHelper.getInstance(getActivity()).getFinalDb();
        mListView = (SwipeMenuListView) findViewById(R.id.lv_historyContacts);
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mHandleStrangeNum = (LinearLayout) findViewById(R.id.ll_handle_strange_num);
        mAddToAddressBook = (LinearLayout) findViewById(R.id.ll_add_to_address_book);
        mAddToExistContact = (LinearLayout) findViewById(R.id.ll_add_to_exsit_contact);
        mAddToAddressBook.setOnClickListener(this);
        mAddToExistContact.setOnClickListener(this);
        mHandleStrangeNum.setOnClickListener(this);
        mHistoryDialsAdapter = new HistoryDialsAdapter(getActivity(), this);
        mListView.setOnItemClickListener(this);
        mPhoneEdit = (EditText) findViewById(R.id.et_phone);
        tv_position = (TextView) findViewById(R.id.tv_position);
        mContentResolver = getActivity().getContentResolver();
        mAllContactList = ContactManager.getInstance().getAllContactFromCache(getActivity(), false);
        disableShowSoftInput(mPhoneEdit);
        initAutoPhoneEdit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped after a cancelled result from a started activity, so the typed number and
        // current list stay as they were.
        if (onResumeRefreshData) {
            mPhoneEdit.setText("");
            inflateHistoryList(false);
        }
        MobclickAgent.onPageStart(TAG); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * isReload true rereads call history through CallRecordManager, and false takes its cache. A
     * non-empty list turns on history mode, resets the adapter's input string and reinstalls the
     * swipe menu if search mode removed it. An empty or null list hides the list and shows the
     * stranger-number panel. In both cases the current T9 search results are handed to the adapter
     * and the adapter is attached again.
     */
    private void inflateHistoryList(boolean isReload) {
        if (isReload) {
            mHistoryCallList = CallRecordManager.getInstance().getHistoryCallList();
        } else {
            mHistoryCallList = CallRecordManager.getInstance().getHistoryCallListFromCache();
        }
        mRefruseTime = System.currentTimeMillis();
        if (mHistoryCallList != null && mHistoryCallList.size() > 0) {
            // Pending contact changes are handled only when some exist and no earlier pass is
            // still running; otherwise they stay in changeSet for a later call.
            if (changeSet.size() > 0 && !isRunning) {
                // The set is copied so the background thread iterates a snapshot while changeSet
                // is cleared and refilled on the UI thread.
                final HashSet<ContactListBean> changed = new HashSet<>(changeSet);
                isRunning = true;
                new Thread() {
                    public void run() {
                        try {
                            for (ContactListBean bean : changed) {
                                for (ContactListBean histBean : mHistoryCallList) {
                                    if (bean.getMobile().equals(histBean.getLastCallNum())) {
                                    }
                                }
                            }
                        } finally {
                            isRunning = false;
                        }
                    }
                }.start();
                mHandler.sendEmptyMessage(2);
                changeSet.clear();
            }
            isHistory = true;
            mHandleStrangeNum.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            mHistoryDialsAdapter.setmHistoryCallList(mHistoryCallList);
            mHistoryDialsAdapter.setHistory(isHistory);
            mHistoryDialsAdapter.setInputStr("");
            mListView.setAdapter(mHistoryDialsAdapter);
            mHistoryDialsAdapter.notifyDataSetChanged();
            if (mListView.getMenuCreator() == null) {
                initSwipeMenu();
            }
        } else {
            mListView.setVisibility(View.GONE);
            mHandleStrangeNum.setVisibility(View.VISIBLE);
        }
        if (mHistoryCallList != null) {
            mListView.stopRefresh();
        }
        mHistoryDialsAdapter.setmSearchResultList(ContactsHelper.getInstance().getSearchContacts());
        mListView.setAdapter(mHistoryDialsAdapter);
    }

    /**
     * Asks for confirmation, then deletes every row of the system call log (null selection) and
     * empties the in-memory list. Nothing is deleted when the list is null or empty.
     */
    public void clearHistory() {
        NotifyDialog dialog = new NotifyDialog(getActivity());
        dialog.setDialogContent(getActivity().getString(R.string.clear_all_history_calls));
        dialog.setContentTextColor(getActivity().getResources().getColor(R.color.black));
        dialog.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {

            @Override
            public void onRightDialogButtonClick() {
                // 删除所有通话记录
                if (mHistoryCallList != null && mHistoryCallList.size() > 0) {
                    mContentResolver.delete(CallLog.Calls.CONTENT_URI, null, null);
                    mHistoryCallList.removeAll(mHistoryCallList);
                    mListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLeftDialogButtonClick() {

            }
        });
        dialog.show();
    }

    /**
     * 自动在edittext中输入电话号码
     */
    private void initAutoPhoneEdit() {
        mPhoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // A non-empty field means search mode: the adapter switches off history, T9 search
                // runs on the full text, and either the matches or the stranger-number panel is
                // shown.
                if (!TextUtils.isEmpty(s.toString())) {
                    isHistory = false;
                    mHistoryDialsAdapter.setHistory(isHistory);
                    mHistoryDialsAdapter.setInputStr(s.toString());
                    ContactsHelper.getInstance().t9InputSearch(s.toString());
                    if (ContactsHelper.getInstance().getSearchContacts().isEmpty()) {
                        mListView.setVisibility(View.GONE);
                        mHandleStrangeNum.setVisibility(View.VISIBLE);
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                        mHandleStrangeNum.setVisibility(View.GONE);
                        // Search results have no swipe menu; inflateHistoryList installs it again
                        // when the field is emptied.
                        mListView.setMenuCreator(null);
                        mListView.setAdapter(mHistoryDialsAdapter);
                        mHistoryDialsAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Clearing the text clears the T9 search and brings back the history list.
                    ContactsHelper.getInstance().t9InputSearch(null);
                    inflateHistoryList(false);
                }
                // The location label stays hidden for lengths 0 to 6; afterTextChanged shows it
                // once seven digits are present.
                if (s.length() < 1) {
                    tv_position.setVisibility(View.GONE);
                } else if (s.length() < 7) {
                    tv_position.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 距上次时间不足600毫秒时等待
                if (((System.currentTimeMillis() - currentTime < 600L)
                        || currentTime == 0) && currentTime != 0) {
                    try {
                        Thread.sleep(600L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Editable txt = mPhoneEdit.getText();
                int textLen = txt.length();

                // The area lookup runs only at exactly seven characters starting with "1", for
                // example "1381234". The city cached on the first search result is used if
                // present; otherwise queryArea looks it up.
                if (txt.length() == 7 && txt.toString().startsWith("1")) {
                    contactList = mHistoryDialsAdapter.getmSearchResultList();
                    if (contactList.size() > 0 && contactList.get(0).getMobileinfo() != null && !TextUtils.isEmpty(contactList.get(0).getMobileinfo().getCity())) {
                        LogUtil.showE(contactList.get(0).getMobileinfo().getCity());
                        tv_position.setVisibility(View.VISIBLE);
                        tv_position.setText(contactList.get(0).getMobileinfo().getCity());
                    } else {
                        queryArea(mPhoneEdit.getText().toString(), null);
                    }
                }
                // Numbers longer than eleven characters hide the location label.
                if (txt.length() > 11) {
                    tv_position.setVisibility(View.GONE);
                }
                // The add-to-existing-contact entry appears only while some digits are typed.
                if (txt.length() == 0) {
                    mAddToExistContact.setVisibility(View.GONE);
                } else {
                    mAddToExistContact.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The mode is derived again from the field, so a row is read from the history list when
        // the trimmed text is empty and from the search results otherwise.
        isHistory = mPhoneEdit.getText().toString().trim().length() == 0;
        if (isHistory) {
            // The list position is reduced by one before indexing, so row 1 maps to element 0.
            choosedBean = (ContactListBean) mHistoryCallList.get(position - 1);
        } else {
            choosedBean = (ContactListBean) ContactsHelper.getInstance().getSearchContacts().get(position - 1);
        }
        connectByTelAgain(choosedBean);
        onResumeRefreshData = true;
    }

    /**
     * Installs a one-item swipe menu (delete) on history rows, plus the click handling for its
     * items.
     */
    private void initSwipeMenu() {

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                DisplayMetrics dm = new DisplayMetrics();
                getActivity()
                        .getWindowManager()
                        .getDefaultDisplay()
                        .getMetrics(dm);

                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                deleteItem.setBackground(R.drawable.call_del_history_selector);
                // The delete button is a quarter of the screen width, for example 270 px on a 1080
                // px wide display.
                deleteItem.setWidth(dm.widthPixels / 4);
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            private Intent intent;

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Unlike onItemClick, the position is used without an offset here. Outside history
                // mode the row is taken from contactList, which afterTextChanged fills.
                if (isHistory) {
                    choosedBean = mHistoryCallList.get(position);
                } else {
                    choosedBean = contactList.get(position);
                }
                intent = new Intent();
                switch (index) {
                    // Delete: the row leaves the in-memory list and the adapter, and every call
                    // log row whose number equals the entry's last call number is deleted from the
                    // system log.
                    case 0:
                        choosedBean.setIsAppCalled(0);
                        mHistoryCallList.remove(position);
                        mHistoryDialsAdapter.setmHistoryCallList(mHistoryCallList);
                        mHistoryDialsAdapter.notifyDataSetChanged();
                        String toDelItem = choosedBean.getLastCallNum() + "";
                        mContentResolver.delete(CallLog.Calls.CONTENT_URI,
                                "number=?", new String[]{toDelItem});
                        break;
                    // Opens the call detail screen with the selected entry passed under
                    // "intentValue".
                    case 1:
                        intent.setClass(getActivity(),
                                CallHistoryRecordDetailActivity.class);
                        intent.putExtra("intentValue", choosedBean);
                        startActivity(intent);
                        break;
                }
                // Returns false from the menu click in every case.
                return false;
            }
        });

        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    /**
     * History rows dial their last call number; search rows dial the matched number from
     * getJudegNum. The stored numbers of the contact are then read by contactId, with single
     * quotes doubled to escape them in the query. More than one stored number opens a chooser;
     * otherwise the chosen number is dialled directly, or an unknown-number toast is shown when it
     * is empty.
     */
    private void connectByTelAgain(ContactListBean choosedBean) {
        if (isHistory) {
            toConnectPhone = choosedBean.getLastCallNum();
            choosedBean.getId();
        } else {
            toConnectPhone = choosedBean.getJudegNum();
            choosedBean.getId().substring(0,
                    choosedBean.getId().indexOf(toConnectPhone));

        }

        List<PhoneBean> pList = new ArrayList<PhoneBean>();
        pList = mFinalDb.findAllByWhere(PhoneBean.class, "contactId='"
                + String.valueOf(choosedBean.getId()).replace("'", "''") + "'");
        if (pList.size() > 1) {
            mBottomDialog = new BottomDialog(getActivity());
            mNumberList = new ArrayList<String>();
            for (int i = 0; i < pList.size(); i++) {
                mNumberList.add(pList.get(i).getPhone());
                LogUtil.showE(pList.get(i).getPhone());
            }
            mBottomDialog.addButtons(mNumberList);
            mBottomDialog.setOnBottomButtonClick(new BottomDialog.OnBottomButtonClick() {

                @Override
                public void onButtonClick(int position) {
                    mBottomDialog.dismiss();
                    // Dials the number whose button was tapped, looked up in mNumberList by the
                    // same position.
                    PhoneUtil.CallFromApp(getActivity(), mNumberList.get(position));
                }
            });
            mBottomDialog.show();
        } else {
            if (!TextUtils.isEmpty(toConnectPhone)) {
                PhoneUtil.CallFromApp(getActivity(), toConnectPhone);
            } else {
                ToastUtil.showMsg("未知号码");
            }
        }
    }

    /**
     * 禁止EditText弹出软件盘，光标依然正常显示
     */
    private void disableShowSoftInput(EditText mPhoneEdit) {
        // API level 10 and below remove the input type. Newer levels disable the keyboard through
        // reflection while the cursor stays visible.
        if (android.os.Build.VERSION.SDK_INT <= 10) {
            mPhoneEdit.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method method;
            // Each reflective call is tried on its own, and a missing method is silently skipped,
            // so whichever of the two method names exists takes effect.
            try {
                method = cls.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
                method.setAccessible(true);
                method.invoke(mPhoneEdit, false);
            } catch (Exception e) {

            }

            try {
                method = cls.getMethod("setSoftInputShownOnFocus", new Class[]{boolean.class});
                method.setAccessible(true);
                method.invoke(mPhoneEdit, false);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Looks up the number's area in the local number-prefix data and shows the city found from its
     * city id and card id. With no local match, or on any exception, it falls back to
     * queryFormNet.
     */
    private void queryArea(String mobile, ContactListBean bean) {
        try {
            Phone pb = null;
            pb = PhoneUtil.queryPhoneBelong(getActivity(), mobile);
            if (pb != null) {
                String addr = PhoneUtil.queryCity(getActivity(), pb.getCityid(), pb.getCardid());
                tv_position.setVisibility(View.VISIBLE);
                tv_position.setText(addr);
                LogUtil.showE(pb.getNumber() + "null");
                LogUtil.showE(addr + "null");
            } else {
                LogUtil.showE("没有获取到自己的db的" + mobile);
                queryFormNet(mobile, bean);
            }
        } catch (Exception e) {
            LogUtil.showE("没查出来");
            queryFormNet(mobile, bean);
            e.printStackTrace();
        }

    }

    /**
     * Runs the network lookup off the UI thread with the "mobilesoap.xml" resource as the request
     * template. With bean null the result goes to the location label through mHandler; otherwise
     * it is written into the bean's mobile info as the city.
     */
    private void queryFormNet(final String mobile, final ContactListBean bean) {
        new Thread() {
            @SuppressWarnings("unused")
            public void run() {
                InputStream inStream = getClass().getClassLoader()
                        .getResourceAsStream("mobilesoap.xml");
                try {
                    String result = MobileInfoService.getMobileAddress(
                            inStream, mobile);
                    LogUtil.showE(result);
                    if (bean == null) {
                        Message msg = Message.obtain();
                        LogUtil.showE(result);
                        // Replies containing either of the two error phrases hide the label (what
                        // 0) instead of being shown.
                        if (result.contains("免费用户超过查询数量") || result.contains("手机号码错误")) {
                            result = "本地电话";
                            msg.what = 0;
                        } else {
                            // A good reply is cached in the local prefix database first. The
                            // "number：" prefix is then removed and the first two space-separated
                            // parts are shown joined by two spaces, so "<number>：A B C" becomes "A
                            // B".
                            updatePhoneBelongDB(result);
                            String[] r = result.replace(mobile + "：", "").split(" ");
                            result = r[0] + "  " + r[1];
                            msg.what = 1;
                        }
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    } else {
                        bean.getMobileinfo().setCity(result);
                    }
                } catch (Exception e) {
                    // Any failure, including a reply with fewer than two parts, hides the label.
                    Message msg = Message.obtain();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 刷新历史记录
     */
    private void refreshHistoryCallList(String phoneNum, long callTime, int call_state) {
        // A matching entry (same getNumber) gets its last call time updated instead of a new entry
        // being added. Otherwise a new entry takes the name of the last non-matching row scanned.
        // A list of zero or one entries always gets a new, unnamed entry without a match check.
        // The list is then sorted by ContactListBean's natural order and pushed to the adapter.
        boolean isNeedAddNew = false;
        mListView.setVisibility(View.VISIBLE);
        mPhoneEdit.setText("");
        if (mHistoryCallList.size() > 1) {
            for (ContactListBean bean : mHistoryCallList) {
                if (phoneNum.equals(bean.getNumber())) {
                    bean.setLastCallTime(callTime);
                    LogUtil.showE("本来在历史中 dialing frag  " + phoneNum);
                    isNeedAddNew = false;
                    break;
                } else {
                    isNeedAddNew = true;
                    mClb = NewHistory(bean.getName(), phoneNum, callTime, call_state);
                }
            }
        } else {
            isNeedAddNew = true;
            mClb = NewHistory("", phoneNum, callTime, call_state);
        }
        if (isNeedAddNew) {
            mHistoryCallList.add(mClb);
        }
        Collections.sort(mHistoryCallList);
        mHistoryDialsAdapter.setmHistoryCallList(mHistoryCallList);
        mHistoryDialsAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a history entry marked as called from the app. The name is also stored as the
     * alternate name, and the end name holds the last character of the number.
     */
    private ContactListBean NewHistory(String lName, String phoneNum, long callTime, int call_state) {
        ContactListBean mClb = new ContactListBean();
        mClb.setName(lName);
        mClb.setBakname(lName);
        mClb.setMobile(phoneNum);
        mClb.setIsAppCalled(1);
        mClb.setLastCallTime(callTime);
        mClb.setEndName(String.valueOf(CheckUtil.getLastChar(phoneNum)));
        mClb.setLastCallState(call_state);
        return mClb;
    }

    private void initTestButton() {
        mTestButton = (Button) findViewById(R.id.test_button);
        mTestButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), TestDbActivity.class);
                startActivity(mIntent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps on the stranger-number container itself fall through to the default case and do
        // nothing.
        switch (v.getId()) {
            case R.id.image_right_button:
                // Confirming here opens clearHistory, which asks a second time before deleting.
                NotifyDialog mNDialog = new NotifyDialog(getActivity());
                mNDialog.setDialogContent(getString(R.string.clear_all_history_calls));
                mNDialog.setRightButtonText(getString(R.string.ok));
                mNDialog.setLeftButtonText(getString(R.string.button_cancel));
                mNDialog.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {

                    @Override
                    public void onRightDialogButtonClick() {
                        clearHistory();
                    }

                    @Override
                    public void onLeftDialogButtonClick() {

                    }
                });
                mNDialog.show();
                break;
            case R.id.ll_add_to_address_book:
                // Passes the typed number as "new_number" to the add-card screen.
                Intent mIntent = new Intent(getActivity(), AddCardViaMobileActivity.class);
                mIntent.putExtra("new_number", mPhoneEdit.getText().toString());
                startActivity(mIntent);
                break;
            case R.id.ll_add_to_exsit_contact:
                Intent intent = new Intent(getActivity(), ShareContactActivity.class);
                // Passes the typed number under the key from getIntentTag() to the share-contact
                // screen.
                intent.putExtra(getIntentTag(), mPhoneEdit.getText().toString());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Caches a network result in the local prefix data. The first seven characters are taken as
     * the number prefix, and the province and city are the first two space-separated words after
     * the "number：" prefix. Carrier keywords map to card id 1 or 2, and anything else keeps "0". A
     * row is saved only when a matching CityName row exists, with its city id used twice.
     */
    private void updatePhoneBelongDB(String result) {
        FinalDb fdb = PhoneUtil.getPhoneBelongFromSD(getActivity());
        String cardid = "0";
        String mobile = result.substring(0, 7);
        String s = result.replace(mobile + "：", "");
        String[] r = s.split(" ");
        if (s.contains("移动")) {
            cardid = "1";
        } else if (s.contains("联通")) {
            cardid = "2";
        } else if (s.contains("电信")) {
            cardid = "0";
        }

        Class c = CityName.class;
        String provinceName = trimStr(r[0]);
        String cityname = trimStr(r[1]);
        List<CityName> cBean = fdb.findAllByWhere(c, "provinceName= '" + provinceName.replace("'", "''")
                + "' and cityname= '" + cityname.replace("'", "''") + "'");

        if (cBean.size() >= 1) {
            Phone pBean = new Phone(mobile, cBean.get(0).getCityid(), cardid,
                    cBean.get(0).getCityid());
            fdb.save(pBean);
        }
    }

    /**
     * Trims ordinary whitespace, then repeatedly strips trailing full-width spaces, which trim()
     * does not remove.
     */
    private String trimStr(String textContent) {
        String s = textContent.trim();
        while (s.startsWith(" ")) {
            s = s.substring(1, s.length()).trim();
        }
        while (s.endsWith("　")) {
            s = s.substring(0, s.length() - 1).trim();
        }
        return s;
    }

    public boolean isAddToAddrBookVisiable() {
        return mHandleStrangeNum.getVisibility() == View.VISIBLE ? true : false;
    }

    @Override
    public void onRefresh() {
        // The label shows the time of the previous load, because inflateHistoryList stamps
        // mRefruseTime only afterwards.
        mListView.setRefreshTime(getString(R.string.last_refresh_time) + ":" + DateUtil.getDate(new Date(mRefruseTime)));
        inflateHistoryList(true);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onShow() {
    }

    private void updateCallList(String phone) {
        // Asks CallRecordManager to update history for the number with the value "2".
        CallRecordManager.getInstance().updateHistoryCallList(phone, String.valueOf(2));
    }

    @Override
    public void onContactStatusChanged(int type, ContactListBean contactListBean) {
        // Only non-null contacts are queued; the queue is consumed the next time
        // inflateHistoryList shows a non-empty history.
        if (contactListBean != null) {
            changeSet.add(contactListBean);
            LogUtil.showE("not null obj ");
        } else {
            LogUtil.showE(" null obj ");
        }
    }

    @Override
    public void onContactsLoadSuccess() {
        // Rebuilds history only while the field is empty, so loading contacts does not replace
        // search results that are on screen.
        if (TextUtils.isEmpty(mPhoneEdit.getText())) {
            inflateHistoryList(false);
        }
    }

    @Override
    public void onContactsLoadFailed() {


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // An OK result with an "index" extra of 0 or more removes that history entry; an OK result
        // without a usable index only refreshes the adapter.
        if (resultCode == Activity.RESULT_OK && data != null) {
            int index = data.getIntExtra("index", -1);
            if (index >= 0) {
                mHistoryCallList.remove(index);
            }
            mHistoryDialsAdapter.notifyDataSetChanged();
        } else {
            // A cancelled or empty result makes the following onResume keep the current number and
            // list.
            onResumeRefreshData = false;
        }
    }
}
