/*
 * A list adapter that shows contacts with their first valid phone number and either an invite
 * button or an invited status. Tapping invite shows the activity's dialog, posts the contact id to
 * the invite endpoint, and on success marks that row invited and refreshes the list. Each refresh
 * counts the invited rows and tells the listener whether every row is invited. The activity
 * supplies the dialog and the HTTP client, so it must be a BaseTitleActivity.
 */
package com.cloud.addressbook.modle.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.util.List;

import org.json.JSONObject;

public class InviteContactAdapter extends BaseViewAdapter<ContactListBean> {
    protected static final String TAG = "InviteContactAdapter";
    private BaseTitleActivity mActivity;
    private ContactInvitStatusListener contactInvitStatusListener;

    public ContactInvitStatusListener getContactInvitStatusListener() {
        return contactInvitStatusListener;
    }

    public void setContactInvitStatusListener(ContactInvitStatusListener contactInvitStatusListener) {
        this.contactInvitStatusListener = contactInvitStatusListener;
    }

    public InviteContactAdapter(BaseTitleActivity context) {
        super(context);
        mActivity = context;
    }

    public InviteContactAdapter(BaseTitleActivity context, List<ContactListBean> list) {
        super(context, list);
        mActivity = context;
    }

    @Override
    public void showByTag(Object object, final int position, View view) {
        // Expects the object argument to be the ViewHolder built in getConvertView.
        ViewHolder viewHolder = (ViewHolder) object;
        final ContactListBean c = getItem(position);
        viewHolder.name.setText(c.getShowName());
        viewHolder.number.setText(getDefualtPhone(c));
        // The button and the status text are always shown opposite each other, so each row shows
        // exactly one of them.
        viewHolder.inviteBtn.setVisibility(c.isInvited() ? View.INVISIBLE : View.VISIBLE);
        viewHolder.statusText.setVisibility(!c.isInvited() ? View.INVISIBLE : View.VISIBLE);
        // The click handler captures this row's bean and position. The position is used later to
        // mark the item invited once the request succeeds.
        viewHolder.inviteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.showBaseDialog();
                sendInviteRequest(c.getId(), position);
                LogUtil.showE("InviteContactAdapter---:" + c.toString());
            }
        });

    }

    /**
     * Every refresh, including the one after a successful invite, recounts the invited rows before
     * calling the listener.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (contactInvitStatusListener != null) {
            int invitedNum = 0;
            for (int i = 0; i < getList().size(); i++) {
                if (getList().get(i).isInvited()) {
                    invitedNum++;
                }
            }
            // An empty list gives 0 equal to 0, so the listener is told that all contacts are
            // invited.
            contactInvitStatusListener.onAllInvited(invitedNum == getCount());
        }

    }

    /**
     * Posts an invite for one contact id. The dialog shown by the caller is dismissed in every
     * path except an exception while building or posting the request.
     */
    protected void sendInviteRequest(String id, int pos) {
        // An empty id returns before any request is sent. The caller has already shown the
        // dialog, so it is dismissed here.
        if (TextUtils.isEmpty(id)) {
            LogUtil.showE("InviteContactAdapter---:待邀请联系人Id不能为空!");
            mActivity.dismissBaseDialog();
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("groupsms", 0);
            mActivity.getFinalHttp().postJson(Constants.ServiceURL.URL_INVITE_CONTACTS, obj,
                    new CommonParser(mActivity) {
                        @Override
                        public void onAsyncEnd(String result) {
                            super.onAsyncEnd(result);
                            mActivity.dismissBaseDialog();
                            // Marks the item at the position captured at tap time. The
                            // notifyDataSetChanged call then hides the button and updates the
                            // all-invited state.
                            getItem(pos).setInvited(true);
                            notifyDataSetChanged();

                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            mActivity.dismissBaseDialog();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the first phone number whose digits pass isValidPhoneNumber, formatted through
     * CheckUtil. If the contact has no phones or none is valid, it returns null, which TextView
     * shows as empty text.
     */
    private String getDefualtPhone(ContactListBean c) {
        String pNumber = null;
        if (c.getPhones() != null) {
            for (int i = 0; i < c.getPhones().size(); i++) {
                if (CheckUtil.isValidPhoneNumber(CheckUtil.getPureNumber(c.getPhones().get(i).getPhone()))) {
                    pNumber = CheckUtil.getFormattedPhoneNumber(c.getPhones().get(i), 2, c, mContext);
                    break;
                }
            }
        }
        return pNumber;
    }

    @Override
    public View getConvertView(ViewGroup parent) {
        View view = View.inflate(getActivity(), R.layout.invite_contact_item, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.name = (TextView) view.findViewById(R.id.name_tv);
        viewHolder.number = (TextView) view.findViewById(R.id.phone_number_tv);
        viewHolder.statusText = (TextView) view.findViewById(R.id.status_text);
        viewHolder.inviteBtn = (Button) view.findViewById(R.id.invite_btn);
        view.setTag(viewHolder);
        return view;
    }

    class ViewHolder {
        TextView name;
        TextView number;
        Button inviteBtn;
        TextView statusText;
    }

    /**
     * Receives true when every row in the list is marked invited, and false otherwise.
     */
    public interface ContactInvitStatusListener {
        public void onAllInvited(boolean isAllInvite);
    }
}
