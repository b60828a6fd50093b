/*
 * Debounced search over contacts and chat history, run on a background thread. Callers hand in the
 * source list, set the query with setSearchContent, stamp setCurrentTime (or call searchRightNow)
 * and start the thread. run polls every 50 ms; once the stamp is 600 ms old it launches a
 * SearchContactsAsync task, which filters the list and reports through OnSearchListener. Each new
 * search silences the previous task's result, so only the latest query reaches the listener.
 * Highlight ranges are written onto the shared ContactListBean objects, so each search overwrites
 * the ranges left by the one before.
 */
package com.cloud.addressbook.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.im.bean.IMMessage;
import com.cloud.addressbook.im.manager.IMManager;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.modle.bean.RecycleContactBean;
import com.cloud.addressbook.util.keyboardutil.PhoneUtil;
import com.common.im.bean.Conversation;
import com.common.im.bean.IMMessageBean;
import com.common.im.bean.IMTextMessageBean;

import java.util.ArrayList;
import java.util.List;

public class SearchThread extends Thread {
    /**
     * Debounce delay in milliseconds between the last setCurrentTime stamp and the start of the
     * search.
     */
    private static final long searchTime = 600;
    private ArrayList<HeaderNameInter> mNameInters;
    private OnSearchListener mOnSearchListener;
    /**
     * Volatile because it is written from the caller's thread and read by run when a search is
     * launched.
     */
    private volatile String searchContent;
    /**
     * Latest started task, kept so searchList can stop it from delivering a stale result.
     */
    private SearchContactsAsync mSearchContactsAsync;
    private boolean running = true;
    private boolean searchRightNow = false;
    /**
     * Time of the last query change; 0 means no search is pending, which is why run checks
     * currentTime != 0 and resets it after launching.
     */
    private long currentTime;
    private SEARCH_TYEP type = SEARCH_TYEP.SEARCH_WITHOUT_NUMBER;
    /**
     * When true, an empty query returns the whole source list with its highlights cleared; when
     * false, it returns an empty list.
     */
    private boolean isSearchNull = true;
    private boolean isChat;
    /**
     * When true, getList skips the chat-history search and adds no title rows.
     */
    private boolean isGroupSelect;

    public boolean isChat() {
        return isChat;
    }

    public void setChat(boolean isChat) {
        this.isChat = isChat;
    }

    public void setSearchNull(boolean searchNull) {
        isSearchNull = searchNull;
    }

    public void setSearchType(SEARCH_TYEP type) {
        this.type = type;
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        mOnSearchListener = onSearchListener;
    }

    public void setNameInterfaceList(ArrayList<HeaderNameInter> contactsList) {
        mNameInters = contactsList;
    }

    /**
     * Makes the next poll in run start a search without waiting for the 600 ms delay.
     */
    public void searchRightNow() {
        searchRightNow = true;
    }

    public interface OnSearchListener {
        void onSearchResult(ArrayList<HeaderNameInter> searchList);
    }

    public enum SEARCH_TYEP {

        SEARCH_WITHOUT_NUMBER, // 不搜索电话号码

        SEARCH_INCLUDE_NUMBER; // 会搜索电话号码

    }

    public void setSearchContent(String searchContent)


    {
        this.searchContent = searchContent;
    }

    /**
     * Ends the loop in run after its current poll; it does not stop a task already launched.
     */
    public void stopThread() {
        this.running = false;
    }

    /**
     * Starts or restarts the debounce: with a stamp t, the search runs at the first poll on or
     * after t + 600 ms, unless a newer stamp arrives first.
     */
    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    @Override
    public void run() {
        super.run();
        while (running) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Example: with stamp 1000, a poll at 1550 skips (550 < 600) and the first poll at
            // 1600 or later fires; searchRightNow fires on the next poll regardless. Both triggers
            // are cleared before searching, so one trigger yields one search.
            if ((System.currentTimeMillis() - currentTime >= searchTime && currentTime != 0) || searchRightNow) {
                searchRightNow = false;
                currentTime = 0;
                searchList();
            }
        }

    }

    private void searchList() {
        if (mSearchContactsAsync != null) {
            // This only blocks the old task's onPostExecute from reaching the listener; its
            // background filtering still runs.
            mSearchContactsAsync.stopUpata();
        }
        mSearchContactsAsync = new SearchContactsAsync();
        // The query is read here, so the task searches whatever content was set at launch.
        mSearchContactsAsync.execute(searchContent);

    }


    class SearchContactsAsync extends AsyncTask<String, Integer, ArrayList<HeaderNameInter>> {

        /**
         * Cleared by stopUpata when a newer search supersedes this task.
         */
        private boolean isUpdata;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isUpdata = true;
        }

        public void stopUpata() {
            this.isUpdata = false;
        }


        @Override
        protected void onPostExecute(ArrayList<HeaderNameInter> result) {
            super.onPostExecute(result);
            if (isUpdata) {
                if (mOnSearchListener != null) {
                    mOnSearchListener.onSearchResult(result);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected ArrayList<HeaderNameInter> doInBackground(String... params) {
            return getList(params[0]);
        }

        protected synchronized ArrayList<HeaderNameInter> getList(String content) {

            // With no source list there is nothing to search, and the listener receives null.
            if (mNameInters == null || mNameInters.isEmpty()) {
                return null;
            }
            // 搜索列表
            ArrayList<HeaderNameInter> selectListBeans = new ArrayList<>();
            if (TextUtils.isEmpty(content)) {
                //如果搜索内容为空,显示原型列表
                if (isSearchNull) {
                    cleanTextColor();
                    // Returns the caller's own list object, not a copy.
                    return mNameInters;
                } else {
                    return selectListBeans;
                }
            }

            // Name-only mode matches company, display name and position; the number range is reset
            // so no stale number highlight shows.
            if (type == SEARCH_TYEP.SEARCH_WITHOUT_NUMBER) {

                for (HeaderNameInter headerNameInter : mNameInters) {
                    if (headerNameInter instanceof ContactListBean) {

                        // Rows whose isActionTag is true are skipped in both modes.
                        if (!((ContactListBean) headerNameInter).isActionTag()) {
                            ContactListBean contactListBean = (ContactListBean) headerNameInter;
                            boolean isAdd = addContactWithContent(content, contactListBean);
                            if (isAdd) {
                                contactListBean.setNumberIndexStartAndEnd(-1, -1);
                                selectListBeans.add(contactListBean);
                            }

                        }

                    }
                }

            } else {

                for (HeaderNameInter headerNameInter : mNameInters) {
                    if (headerNameInter instanceof ContactListBean) {
                        if (!((ContactListBean) headerNameInter).isActionTag()) {
                            ContactListBean contactListBean = (ContactListBean) headerNameInter;
                            boolean isAdd = addContactWithContent(content, contactListBean);

                            // The main number is compared after PhoneUtil.split86; numberIndex
                            // stays -1 when the number is empty or lacks the query.
                            String number = PhoneUtil.split86(contactListBean.getNumber());
                            int numberIndex = -1;
                            if (!TextUtils.isEmpty(number)) {
                                numberIndex = number.indexOf(content);
                            }
                            if (numberIndex == -1) {

                                ArrayList<PhoneBean> phoneList = new ArrayList<>();
                                // Only the first secondary phone that contains the query is used.
                                for (PhoneBean phoneBean : contactListBean.getPhones()) {
                                    numberIndex = PhoneUtil.split86(phoneBean.getPhone()).indexOf(content);
                                    if (numberIndex > -1) {
                                        // The result row is a copy that carries the matching
                                        // secondary phone as its number, so the highlight range
                                        // below points into this number while the contact in the
                                        // shared source list keeps its own main number.
                                        contactListBean = contactListBean.getNoXingBean();
                                        addContactWithContent(content, contactListBean);
                                        contactListBean.setNumber(phoneBean.getPhone());
                                        break;
                                    }
                                }

                            }
                            // Example: number "13812345678" with query "1234" gives range 3..7,
                            // and the contact is added even if no name field matched.
                            if (numberIndex == -1) {
                                contactListBean.setNumberIndexStartAndEnd(-1, -1);
                            } else {
                                isAdd = true;
                                contactListBean.setNumberIndexStartAndEnd(numberIndex, numberIndex + content.length());
                            }
                            if (isAdd) {
                                selectListBeans.add(contactListBean);
                            }
                        }

                    } else if (headerNameInter instanceof RecycleContactBean) {

                    }

                }
            }


            if (!isGroupSelect) {
                List<Conversation> conversation = IMManager.getInstance().getConversation();
                //过滤查找聊天记录

                List<HeaderNameInter> beans = new ArrayList<>();
                // For each conversation that has messages, text messages (type 0) containing the
                // query are counted; the last match in iteration order supplies the preview text
                // and index.
                for (int i = 0; i < conversation.size(); i++) {
                    Conversation conversation1 = conversation.get(i);
                    List<IMMessageBean> list = IMManager.getInstance().getIMMessageByConversationId(conversation1.getId());
                    if (list.size() == 0) {
                        continue;
                    }

                    IMMessage imMessage = new IMMessage();
                    imMessage.setEmConversation(conversation1);
                    ContactListBean newContactListBean;
                    int countMessage = 0;
                    String lastMessage = "";
                    int[] index = new int[2];
                    for (IMMessageBean emMessage : list) {
                        // 只在文本消息中查找
                        if (emMessage.getType() == 0) {
                            IMTextMessageBean imTextMessageBean = (IMTextMessageBean) emMessage;
                            String message = imTextMessageBean.getText();
                            if (message.contains(content)) {
                                countMessage += 1;
                                lastMessage = message;
                                index[0] = message.indexOf(content);
                                // index holds {start, length}, not {start, end}: message "hello
                                // world" with query "wor" gives {6, 3}.
                                index[1] = content.length();
                            }

                        }
                    }
                    newContactListBean = new ContactListBean();
                    // A conversation with no matching text message produces no row.
                    if (countMessage != 0) {
                        newContactListBean.setMesssageCount(countMessage);
                        newContactListBean.setImageUrl(conversation1.getIcon());
                        newContactListBean.setBakname(conversation1.getName());
                        newContactListBean.setEndName(CheckUtil.getLastChar(conversation1.getName()) + "");
                        newContactListBean.setCid(conversation1.getId());
                        newContactListBean.setMessageGroup(conversation1.isGroup());
                        newContactListBean.setSearchIndex(index);
                        newContactListBean.setSearchLastMessage(lastMessage);


                        beans.add(newContactListBean);
                    }

                }
                // Each group gets a title row at its head only when it has at least one result.
                if (selectListBeans.size() > 0) {
                    ContactListBean nullBean = new ContactListBean();
                    nullBean.setName("联系人");
                    nullBean.setItemType(ContactListBean.TYPE_TITLE);
                    selectListBeans.add(0, nullBean);
                }
                if (beans.size() > 0) {
                    ContactListBean nullBean = new ContactListBean();
                    nullBean.setItemType(ContactListBean.TYPE_TITLE);
                    nullBean.setName("聊天记录");
                    beans.add(0, nullBean);
                }
                // In chat mode, chat results come first; otherwise contacts come first.
                if (isChat) {
                    selectListBeans.addAll(0, beans);
                } else {
                    selectListBeans.addAll(beans);
                }


                System.out.println("selectListBeans:" + selectListBeans.size());
            }


            // When isGroupSelect is set, this holds only matching contacts, with no title row.
            return selectListBeans;
        }

    }


    /**
     * 附带关键字字段信息
     */
    private boolean addContactWithContent(String content, ContactListBean contactListBean) {
        // Records a half-open [start, end) highlight for the first occurrence of the query in
        // company, display name and position, and writes -1, -1 where the query is absent. Returns
        // true if any of the three match. Example: name "Li Ming" with query "Ming" gives 3..7.
        boolean isAdd = false;
        String company = contactListBean.getCompany();
        String name = contactListBean.getShowName();
        String postion = contactListBean.getPosition();
        int companyIndex = -1;
        int nameIndex = -1;
        int positionIndex = -1;
        if (!TextUtils.isEmpty(company)) {
            companyIndex = company.indexOf(content);
        }
        if (!TextUtils.isEmpty(name)) {
            nameIndex = name.indexOf(content);
        }
        if (!TextUtils.isEmpty(postion)) {
            positionIndex = postion.indexOf(content);
        }
        if (companyIndex == -1) {
            contactListBean.setCompanyIndexStartAndEnd(-1, -1);
        } else {
            isAdd = true;
            contactListBean.setCompanyIndexStartAndEnd(companyIndex, companyIndex + content.length());
        }
        if (nameIndex == -1) {
            contactListBean.setNameIndexStartAndEnd(-1, -1);
        } else {
            isAdd = true;
            contactListBean.setNameIndexStartAndEnd(nameIndex, nameIndex + content.length());
        }
        if (positionIndex == -1) {
            contactListBean.setPositionIndexStartAndEnd(-1, -1);
        } else {
            isAdd = true;
            contactListBean.setPositionIndexStartAndEnd(positionIndex, positionIndex + content.length());
        }
        return isAdd;
    }

    /**
     * Resets the company, name and position ranges on every ContactListBean in the source list;
     * the number range is left as it is.
     */
    private void cleanTextColor() {
        for (HeaderNameInter headerNameInter : mNameInters) {
            if (headerNameInter instanceof ContactListBean) {
                ContactListBean contactListBean = (ContactListBean) headerNameInter;
                contactListBean.setCompanyIndexStartAndEnd(-1, -1);
                contactListBean.setNameIndexStartAndEnd(-1, -1);
                contactListBean.setPositionIndexStartAndEnd(-1, -1);
            }
        }
    }

    public boolean isGroupSelect() {
        return isGroupSelect;
    }

    public void setGroupSelect(boolean groupSelect) {
        isGroupSelect = groupSelect;
    }
}
