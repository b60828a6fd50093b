/*
 * Shows the user's chat conversations, pinned ones first and then newest first, and keeps the list
 * in step with the IM layer. onFragmentCreate wires the views, registers two broadcast receivers
 * and the IMManager message and status callbacks, and loads and sorts the conversations in the
 * background. It also sets up swipe-to-delete and tap-to-chat. Later refreshes come through
 * updataMessageList on resume, on received messages and on status changes, each re-sorting the
 * shared list and redrawing. Connectivity changes and a stored IM login failure flag drive the
 * offline banners and title text, and onDestroy removes every listener and receiver registered at
 * creation.
 */
package com.cloud.addressbook.modle.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.interf.AsyncTaskInterface;
import com.cloud.addressbook.base.interf.OnFragmentShow;
import com.cloud.addressbook.base.ui.BaseTitleFragment;
import com.cloud.addressbook.im.adapter.NewMessageListAdapter;
import com.cloud.addressbook.im.broadcast.NetStateListener;
import com.cloud.addressbook.im.manager.IMManager;
import com.cloud.addressbook.im.manager.MessageReciveChangeCallBack;
import com.cloud.addressbook.im.manager.MessageStatusChangeCallBack;
import com.cloud.addressbook.im.util.IMCache;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.contactscard.SearchActivty;
import com.cloud.addressbook.modle.main.ui.NetworkUnavailableActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.widget.ui.DrawableCenterButton;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenu;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenuCreator;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenuItem;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenuListView;
import com.common.im.bean.Conversation;
import com.common.im.bean.IMMessageBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageFragment extends BaseTitleFragment implements ContactManager.DataChangeListener, OnFragmentShow,
        MessageReciveChangeCallBack, MessageStatusChangeCallBack {
    public static final String UNREAD_STATE_CHANGE = "status_change";
    public static final String SEND_MESSAGE_ACTION = "send_message_action";
    public static final String DELETE_MESSAGE_ACTION = "delete_message_action";
    protected static final String TAG = MessageFragment.class.getSimpleName();
    private boolean isFirst;
    private SwipeMenuListView mListView;
    private NewMessageListAdapter mNewMessageListAdapter;
    private View mSearchLayout;
    private DrawableCenterButton mNetworkAlert;
    private DrawableCenterButton mNodataNetworkAlert;
    private CommEffectUtil mEffectUtil;
    private MessageChangedReceiver mGroupBroadcastReceiver;

    @Override
    public int setCurrentView() {
        return R.layout.message_layout;
    }

    @SuppressWarnings({ "deprecation", "unchecked" })
    @Override
    public void onFragmentCreate() {

        // The search bar is inflated separately and added as a list header, and the header network
        // banner lives inside it.
        mSearchLayout = View.inflate(getActivity(), R.layout.search_title_item, null);

        View emptyView = findViewById(R.id.layout_no_data);
        mNetworkAlert = (DrawableCenterButton) mSearchLayout.findViewById(R.id.network_alert_btn);
        // Two banners share one id: one in the header and one in the empty view shown when there
        // are no conversations.
        mNodataNetworkAlert = (DrawableCenterButton) emptyView.findViewById(R.id.network_alert_btn);
        mEffectUtil = new CommEffectUtil(emptyView.findViewById(R.id.nodata_layout));
        mEffectUtil.showNoDataPageWithDiffImage(R.drawable.nodata_msg);
        mListView = (SwipeMenuListView) findViewById(R.id.list_view);
        mNewMessageListAdapter = new NewMessageListAdapter(getActivity());

        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.addHeaderView(mSearchLayout);
        mNewMessageListAdapter.setFragment(this);

        // 注册监听网络状态变化
        getActivity().registerReceiver(mNetStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Each registration here is removed in onDestroy, so onDestroy relies on this method
        // having run.
        ContactManager.getInstance().registerDataChangedListener(this);

        IMManager.getInstance().addMessageMessageReciveCallBack(this);
        IMManager.getInstance().addMessageStatusCallBack(this);

        mGroupBroadcastReceiver = new MessageChangedReceiver();
        getActivity().registerReceiver(mGroupBroadcastReceiver, new IntentFilter("message_status_changed"));
        // The list returned by runBackGround arrives as object in threadCallBack, which gives it
        // to the adapter and then updates the empty-page state.
        postRunable(new AsyncTaskInterface() {

            @Override
            public void threadCallBack(int tag, Object object) {
                mNewMessageListAdapter.setList((List<Conversation>) object);
                showDataPage();
            }

            @Override
            public Object runBackGround() {
                List<Conversation> conversations = IMManager.getInstance().getConversation();
                sortConversationByLastChatTime(conversations);
                return conversations;
            }
        });
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(R.drawable.call_del_history_selector);
                // The delete button is a quarter of the screen wide, e.g. 270 px on a 1080 px
                // display.
                deleteItem.setWidth(dm.widthPixels / 4);
                deleteItem.setTitle(getString(R.string.delete));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);

            }
        };
        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                mListView.closeItem();
                // Here position is read straight as the adapter index; the conversation is removed
                // through IMManager and the list is redrawn from the adapter's data.
                IMManager.getInstance().removeConversationById(
                        ((Conversation) mNewMessageListAdapter.getItem(position)).getId());
                mNewMessageListAdapter.notifyDataSetInvalidated();
                return false;
            }

        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // Row positions count the rows above the data, so 2 is taken off: position 2 maps
                // to the first conversation.
                Conversation conversation = (Conversation) mNewMessageListAdapter.getItem(position - 2);
                // Group chats carry chatType 2, while one-to-one chats pass the conversation id
                // again as contactId.
                if (conversation.isGroup()) {
                    intent.putExtra("chatType", 2);
                    intent.putExtra("conversation_id", conversation.getId());
                    intent.putExtra("nickname", conversation.getName());
                } else {
                    intent.putExtra("conversation_id", conversation.getId());
                    intent.putExtra("contactId", conversation.getId());
                    intent.putExtra("nickname", conversation.getName());
                }

                if (conversation.getLastMessageBean() != null
                        && conversation.getLastMessageBean().getType() == 1) {
                    intent.putExtra(getIntentValueTag(), 10);
                }
                intent.putExtra("conversation_image", conversation.getIcon());

                getActivity().startActivity(intent);
            }
        });
        mListView.setAdapter(mNewMessageListAdapter);
        bindListener();

        checkIMLogin();
    }

    private void checkIMLogin() {
        // This check only shows the banner; hiding it is left to the connectivity receiver.
        if (isLoginIMFailed()) {
            mNetworkAlert.setVisibility(View.VISIBLE);
            mNetworkAlert.setText("重新连接消息服务器");
        }
    }

    private boolean isLoginIMFailed() {
        return SharedPrefrenceUtil.getInstance().getBoolean("im_login_failed");
    }

    private BroadcastReceiver mNetStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Online state decides the banners: visible when offline, gone when online.
                boolean isOnline = NetStateListener.isNetWorkAvailable(getActivity());

                mNetworkAlert.setVisibility(isOnline ? View.GONE : View.VISIBLE);
                // The header banner is set on both paths, while the empty-view banner changes only
                // while the no-data page is showing.
                if (mEffectUtil.isNoDataPageShowing()) {
                    mNodataNetworkAlert.setVisibility(isOnline ? View.GONE : View.VISIBLE);
                } else {
                    mNetworkAlert.setVisibility(isOnline ? View.GONE : View.VISIBLE);
                }
                // The title bar is touched only while this fragment is visible, e.g. it shows the
                // message tab name plus the offline suffix when the network drops.
                if (isVisible()) {
                    String title = isOnline ? getString(R.string.tab_message) : (getString(R.string.tab_message) + getString(R.string.offline));
                    ((TextView) getActivity().findViewById(R.id.title_bar).findViewById(R.id.title_textView)).setText(title);
                }
            }
        }
    };

    private void bindListener() {
        mSearchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), SearchActivty.class);
                intent.putExtra("chat", true);
                // Search opens in chat mode with request code 14.
                startActivityForResult(intent, 14);
            }
        });
        mNetworkAlert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While the stored login-failure flag is set, a tap only shows a toast; otherwise
                // it opens NetworkUnavailableActivity.
                if (isLoginIMFailed()) {
                    ToastUtil.showMsg("重连消息服务");
                } else {
                    startActivity(new Intent(getActivity(), NetworkUnavailableActivity.class));
                }
            }
        });
        mNodataNetworkAlert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), NetworkUnavailableActivity.class));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ContactManager.getInstance().unRegisterDataChangedListener(this);
        IMManager.getInstance().removeReciveMessageCallBack(this);
        IMManager.getInstance().removeStatusMessageCallBack(this);
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so both receivers must have been registered in onFragmentCreate.
        getActivity().unregisterReceiver(mGroupBroadcastReceiver);
        getActivity().unregisterReceiver(mNetStateReceiver);
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    private class MessageChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the conversations from IMManager whenever the "message_status_changed"
            // broadcast arrives and refreshes the empty-page state; this path does not re-sort.
            mNewMessageListAdapter.setList(IMManager.getInstance().getConversation());
            mNewMessageListAdapter.notifyDataSetChanged();
            showDataPage();
        }
    }

    /**
     * 对会话列表，先按置顶排序，再按最后聊天时间排序
     * 
     * @param list
     */
    private void sortConversationByLastChatTime(List<Conversation> list) {
        // 列表是 IMManager 共用的那一个：首次载入的后台线程与 onResume 会同时排序，收到消息时 IMManager 还会往里加，都在它的锁下进行
        synchronized (IMManager.getInstance()) {
            Collections.sort(list, new Comparator<Conversation>() {
                @Override
                public int compare(Conversation con1, Conversation con2) {
                    return sortTop(con1, con2);
                }
            });
        }
    }

    private int sortTop(Conversation con1, Conversation con2) {
        // Pinned conversations always come before unpinned ones, and within the same group the
        // last-message order decides. For example, a pinned chat from yesterday sorts above an
        // unpinned one from a minute ago.
        boolean top1 = isTop(con1), top2 = isTop(con2);
        if (top1 && top2) {
            return lastMessageSort(con1, con2);
        } else if (top1 && !top2) {
            return -1;
        } else if (!top1 && top2) {
            return 1;
        } else {
            return lastMessageSort(con1, con2);
        }
    }

    /** 群聊看群的消息设置，单聊看该联系人的消息掩码（置顶为第 0 位） */
    private boolean isTop(Conversation con) {
        // A contact lookup happens only for one-to-one chats; if no registered contact is found,
        // the id falls back to the group pin check as well.
        ContactListBean contact = con.isGroup() ? null : ContactManager.getInstance().getRegisterContact(con.getId());
        return contact == null ? IMCache.getInstance().isTopGroup(con.getId()) : CheckUtil.checkMessageMask(contact.getMessage())[0];
    }

    /**
     * The later getTime() sorts first. On equal times, a conversation with a last message sorts
     * before one without, and when both have one, a higher message id sorts first. Equal values
     * return 0, so their relative order is kept, since Collections.sort is stable.
     */
    private int lastMessageSort(Conversation con1LastMessage, Conversation con2LastMessage) {
        int value = 0;
        // Example: times 200 and 100 give -1, putting con1 first. With equal times and message ids
        // 7 and 9, the result is 1, so con2 (id 9) comes first.
        if (con1LastMessage.getTime() > con2LastMessage.getTime()) {
            value = -1;
        } else if (con1LastMessage.getTime() != con2LastMessage.getTime()) {
            value = 1;
        } else if (con1LastMessage.getLastMessageBean() != null && con2LastMessage.getLastMessageBean() != null) {
            if (con1LastMessage.getLastMessageBean().getId() != con2LastMessage.getLastMessageBean().getId()) {
                value = con1LastMessage.getLastMessageBean().getId() > con2LastMessage.getLastMessageBean().getId() ? -1
                        : 1;
            }
        } else if (con1LastMessage.getLastMessageBean() != null) {
            value = -1;
        } else if (con2LastMessage.getLastMessageBean() != null) {
            value = 1;
        }
        return value;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment re-sorts and redraws, picking up changes made while it was
        // hidden.
        updataMessageList();
    }

    public void showDataPage() {

        // A null adapter or zero rows hides the list and shows the no-data picture instead.
        if (null == mNewMessageListAdapter || mNewMessageListAdapter.getCount() == 0) {
            mListView.setVisibility(View.GONE);
            mEffectUtil.showNoDataPageWithDiffImage(R.drawable.nodata_msg);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mEffectUtil.hideNoDataPage();
        }
    }

    @Override
    public void onContactChanged(List<ContactListBean> list) {

    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void messageStatusChange() {
        // Both IM callbacks share the same full refresh.
        updataMessageList();
    }

    @Override
    public void messageRecive(IMMessageBean imMessageBean) {
        updataMessageList();
    }

    private void updataMessageList() {
        // No new list is handed to the adapter here; the list is sorted in place and the adapter
        // is invalidated so it redraws.
        List<Conversation> conversations = IMManager.getInstance().getConversation();
        sortConversationByLastChatTime(conversations);
        mNewMessageListAdapter.notifyDataSetInvalidated();
        showDataPage();
    }
}
