/*
 * Renders a contact list that mixes letter-header rows (CharBean) with contact rows
 * (ContactListBean), and turns a tap on a contact into one action. Contact rows show a round
 * avatar drawn through FinalBitmap, a phone line with prefix and carrier location, and a line with
 * either company and position or relation and mutual-friend count. The setters fill shared state
 * that the click handlers read at tap time, not at bind time. If a new number is pending, a tap
 * opens the edit page to add it. Otherwise a tap asks for confirmation through NotifyDialog when a
 * card or image is being shared, then builds a ChatActivity intent in intentContact and finishes
 * the host activity.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.modle.bean.CharBean;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.modle.bean.UserBean;
import com.cloud.addressbook.modle.contactscard.ModifyContactActivity;
import com.cloud.addressbook.modle.message.ChatActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.keyboardutil.PhoneUtil;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class ShareContactCursorAdapter extends BaseViewAdapter<HeaderNameInter> {
    /**
     * Card being shared. When non-null it takes precedence over mSharedUserBean, both in the
     * dialog text and in the "shared_card" extra.
     */
    private ContactListBean mSharedContactBean;
    private UserBean mSharedUserBean;
    /**
     * Compared against SHARED_IMAGE and SHARED_SUPER_CONTACT in intentContact. Any other value,
     * including the default 0 when no setter call is made, takes the default branch.
     */
    private int mShareType;
    private String mImageUrl;
    private NotifyDialog mNotifyDialog;
    private FinalBitmap mFinalBitmap;
    private BitmapDisplayConfig mBitmapDisplayConfig;
    private Context mContext;
    /**
     * When non-empty, a tap on a contact skips sharing and chat and opens the edit page with this
     * number added as a new phone.
     */
    private String newPhoneNumToInsert;
    public static final int SHARED_IMAGE = 1;
    public static final int SHARED_SUPER_CONTACT = 2;

    /**
     * Recomputed for every contact row in showByTag, so it only holds for the row most recently
     * bound.
     */
    private boolean isRegistered;

    public UserBean getSharedUserBean() {
        return mSharedUserBean;
    }

    public void setSharedUserBean(UserBean sharedUserBean) {
        this.mSharedUserBean = sharedUserBean;
    }

    public ShareContactCursorAdapter(Activity context) {
        super(context);
        mFinalBitmap = FinalBitmap.create(context);
        mBitmapDisplayConfig = new BitmapDisplayConfig(getActivity());
        mBitmapDisplayConfig.setRoundIcon(true);
        mNotifyDialog = new NotifyDialog(getActivity());
        // One config is reused for every row, so showByTag resets each of its properties before
        // each display call.
        mConfig = mFinalBitmap.getRoundConfig();
        mContext = context;
    }

    public void setShareType(int shareType) {
        this.mShareType = shareType;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public void setFromMessage(boolean fromMessage) {
    }

    public void setSharedContactBean(ContactListBean mSharedContactBean) {
        this.mSharedContactBean = mSharedContactBean;
    }

    @Override
    public View getConvertView(ViewGroup parent) {
        // The holder is stored as the view's tag, and showByTag casts its object argument back to
        // ViewHolder, so the two must agree on the type.
        View view = View.inflate(mContext,
                R.layout.contacts_layout_item, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.name = (TextView) view.findViewById(R.id.name_textView);
        viewHolder.phones = (TextView) view.findViewById(R.id.phone_tv);
        viewHolder.charview = (TextView) view.findViewById(R.id.char_text);
        viewHolder.layout = (LinearLayout) view
                .findViewById(R.id.contacts_layout);
        viewHolder.textIcon = (TextView) view.findViewById(R.id.icon_text);
        viewHolder.company = (TextView) view.findViewById(R.id.company);
        viewHolder.sexImage = (ImageView) view.findViewById(R.id.sex_image);
        viewHolder.relationImage = (ImageView) view.findViewById(R.id.relation_image);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void showByTag(Object object, final int position, View view) {
        ViewHolder viewHolder = (ViewHolder) object;
        HeaderNameInter contactBean = getItem(position);
        // Both visibilities are set on each branch because a recycled view may last have shown the
        // other kind of row.
        if (contactBean instanceof CharBean) {
            CharBean itemViewPlain = (CharBean) contactBean;
            viewHolder.layout.setVisibility(View.GONE);
            viewHolder.charview.setVisibility(View.VISIBLE);
            viewHolder.charview.setText(new StringBuilder().append(
                    itemViewPlain.getHeader()).toString());
        } else {
            viewHolder.charview.setVisibility(View.GONE);
            viewHolder.layout.setVisibility(View.VISIBLE);
            ContactListBean bean = (ContactListBean) contactBean;
            // A non-empty cid counts as registered. This chooses which content goes in the third
            // column.
            isRegistered = !TextUtils.isEmpty(bean.getCid());

            viewHolder.textIcon.setVisibility(View.VISIBLE);
            // The colour comes from the contact's colour index, so a row never keeps the colour of
            // the row bound before it in the shared config.
            mConfig.setRoundIcon(true);
            int colorIndex = ColorUtil.getPhotoBgColor(bean.getColor());
            mConfig.setDefaultContentColor(mContext.getResources().getColor(
                    colorIndex));
            mConfig.setRoundBorder(false);
            mFinalBitmap.displayDefaultBackground(viewHolder.textIcon,
                    bean.getImageUrl(), bean.getEndName(), mConfig);

            viewHolder.phones.setText(getSecondColumnContent(bean));
            viewHolder.company.setText(getThirdColumnContent(bean, isRegistered));
            viewHolder.relationImage.setVisibility(View.GONE);
            // The name shown is the bakname when it is non-empty, and the plain name otherwise.
            if (TextUtils.isEmpty(bean.getBakname())) {
                viewHolder.name.setText(bean.getName());
            } else {
                viewHolder.name.setText(bean.getBakname());
            }
            // A sex value of 1 shows the men icon and 2 shows the women icon. Any other value
            // hides the image.
            if (bean.getSex() == 1) {
                viewHolder.sexImage.setVisibility(View.VISIBLE);
                viewHolder.sexImage.setImageResource(R.drawable.men);
            } else if (bean.getSex() == 2) {
                viewHolder.sexImage.setVisibility(View.VISIBLE);
                viewHolder.sexImage.setImageResource(R.drawable.women);
            } else {
                viewHolder.sexImage.setVisibility(View.GONE);
            }
        }
        // A new listener is set on every bind and captures this position. It looks the item up
        // again at click time, and header rows ignore the tap.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(getItem(position) instanceof CharBean)) {
                    final ContactListBean bean = (ContactListBean) getItem(position);
                    // A pending number to insert wins over every sharing mode.
                    if (!TextUtils.isEmpty(getNewPhoneNumToInsert())) {
                        toModifyPage(bean, position);
                    } else {
                        // The right button goes on to open the chat, and the left one only closes
                        // the dialog.
                        mNotifyDialog
                                .setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {

                                    @Override
                                    public void onRightDialogButtonClick() {
                                        intentContact(position);
                                    }

                                    @Override
                                    public void onLeftDialogButtonClick() {
                                        mNotifyDialog.dismiss();
                                    }
                                });
                        // Checked in this order: contact card, then user card, then image URL.
                        // When none is set, the chat opens at once with no dialog.
                        if (mSharedContactBean != null) {// 分享名片
                            mNotifyDialog.setDialogContent(getActivity()
                                    .getResources().getString(
                                            R.string.share_card_to,
                                            mSharedContactBean.getShowName(),
                                            bean.getShowName()));
                            mNotifyDialog.show();
                        } else if (mSharedUserBean != null) {//分享用户名片
                            mNotifyDialog.setDialogContent(getActivity()
                                    .getResources().getString(
                                            R.string.share_card_to,
                                            mContext.getString(R.string.user_bizcard_title),
                                            bean.getShowName()));
                            mNotifyDialog.show();
                        } else if (!TextUtils.isEmpty(mImageUrl)) {// 分享图片
                            mNotifyDialog.setDialogContent(getActivity()
                                    .getResources().getString(
                                            R.string.share_image_to,
                                            bean.getShowName()));
                            mNotifyDialog.show();
                        } else
                            intentContact(position);
                    }
                }
            }

        });
    }

    BitmapDisplayConfig mConfig;

    /**
     * Common extras are the contact itself, its id, its display name, its image and, when
     * non-empty, its cid. Which extras are added next, and whether a result is set or an activity
     * is started, depends on mShareType and on which shared object is set.
     */
    private void intentContact(int position) {
        Intent intent = new Intent();
        intent = new Intent(getActivity(), ChatActivity.class);
        ContactListBean bean = (ContactListBean) getItem(position);
        String nikename = bean.getShowName();
        intent.putExtra("contact", bean);
        intent.putExtra("contactId", bean.getId());
        intent.putExtra("nickname", nikename);
        intent.putExtra("conversation_image", bean.getImageUrl());
        if (!TextUtils.isEmpty(bean.getCid()))
            intent.putExtra("conversation_id", bean.getCid());
        // Both share-type branches use CLEAR_TOP and SINGLE_TOP and call finish before
        // startActivity on the host activity.
        switch (mShareType) {
            case SHARED_IMAGE:
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The "msg_tag" value is taken from the intent that launched the host activity and
                // forwarded as-is.
                intent.putExtra("msg_tag",
                        getActivity().getIntent().getSerializableExtra("msg_tag"));
                intent.putExtra("image", mImageUrl);
                getActivity().finish();
                getActivity().startActivity(intent);
                break;
            case SHARED_SUPER_CONTACT:
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("shared_super_contact", true);
                // The key comes from getIntentValueTag(), and the same key's string is copied from
                // the host's launching intent.
                intent.putExtra(getIntentValueTag(),
                        getActivity().getIntent().getStringExtra(getIntentValueTag()));
                getActivity().finish();
                getActivity().startActivity(intent);
                break;
            // The "shared_card" extra is the contact card if set, else the user card, else the
            // tapped contact itself.
            default:
                if (mSharedContactBean != null) {// 分享名片
                    if (!TextUtils.isEmpty(bean.getCid())) {
                        intent.putExtra("conversation_id", bean.getCid());
                    }
                    intent.putExtra("shared_card", mSharedContactBean);
                }
                else if (mSharedUserBean != null) {// 分享用户名片
                    intent.putExtra("shared_card", mSharedUserBean);
                } else {
                    intent.putExtra("shared_card", bean);
                }
                intent.putExtra("conversation_image", bean.getImageUrl());
                // With no card set, the intent is returned as RESULT_OK data to the caller and no
                // activity is started. With a card set, ChatActivity is started. In both cases the
                // host is then finished.
                if(mSharedContactBean == null && mSharedUserBean == null){//正常的转发消息，不用跳转
                    getActivity().setResult(Activity.RESULT_OK, intent);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getActivity().startActivity(intent);
                }
                getActivity().finish();
        }
    }

    // 号码归属地展示
    private String getSecondColumnContent(ContactListBean bean) {
        // The mobileinfo path wins when present. For example, cc "+86", pc "13800000000", city "A"
        // and telecom "B" give "13800000000[AB]". With cc "852" the result would be
        // "852\t13800000000[AB]".
        String distribution;
        String phoneNum;
        String prefix;
        String s = "";
        if (bean.getMobileinfo() != null) {

            // The bracketed location is added only when the city is non-empty after
            // CheckUtil.checkNull.
            if (!TextUtils.isEmpty(CheckUtil.checkNull(bean.getMobileinfo()
                    .getCity())))
                distribution = "[" + bean.getMobileinfo().getCity()
                        + bean.getMobileinfo().getTelecom() + "]";
            else {
                distribution = "";
            }
            // The ac value is used when present, and cc otherwise.
            if (TextUtils.isEmpty(bean.getMobileinfo().getAc()))
                prefix = bean.getMobileinfo().getCc();
            else
                prefix = bean.getMobileinfo().getAc();
            // The country prefixes "0086", "+86" and "86" are dropped, so no prefix or tab is
            // shown for them.
            if (!TextUtils.isEmpty(prefix)
                    && (prefix.equals("0086") || prefix.equals("+86") || prefix
                    .equals("86"))) {
                prefix = "";
            }
            // The pc value is preferred over phone, then reduced with getPureNumber.
            if (TextUtils.isEmpty(bean.getMobileinfo().getPc()))
                phoneNum = bean.getMobileinfo().getPhone();
            else
                phoneNum = bean.getMobileinfo().getPc();
            phoneNum = CheckUtil.getPureNumber(phoneNum);
            phoneNum = CheckUtil.checkNull(phoneNum);
            s = (TextUtils.isEmpty(prefix) ? "" : prefix + "\t") + phoneNum
                    + distribution;
        } else if (!TextUtils.isEmpty(bean.getMobile())) {
            s = bean.getMobile();
            s = CheckUtil.checkNull(s);
            if (s.startsWith("0086") || s.startsWith("+86")
                    || s.startsWith("86")) {
                if (s.contains(" ")) {
                    String[] cut = s.split(" ");
                    s = cut[1];
                }
                s += PhoneUtil.queryCity(mContext, s);
            }
        }
        // Only spaces are removed here. The tab placed after a prefix stays.
        return s.replace(" ", "");
    }

    // 公司 + 职位，或关系 + 共同好友数
    private String getThirdColumnContent(ContactListBean bean, boolean isRegistered) {
        // Registered contacts with both company and position get "company\tposition". With only
        // one of them, the two are joined with no separator. With neither, or when the contact is
        // unregistered, the line is the relation and the mutual-friend count separated by a tab.
        StringBuffer sb = new StringBuffer();
        if (isRegistered) {
            if (!TextUtils.isEmpty(bean.getCompany())
                    && !TextUtils.isEmpty(bean.getPosition())) {
                sb.append(bean.getCompany());
                sb.append("\t");
                sb.append(bean.getPosition());
            } else if (TextUtils.isEmpty(bean.getCompany())
                    && TextUtils.isEmpty(bean.getPosition())) {
                sb.append(relationType(bean.getRelation()));
                sb.append("\t");
                sb.append(String.format(
                        mContext.getString(R.string.count_mutual_friend),
                        bean.getSfriend()));
            } else {
                sb.append(CheckUtil.checkNull(bean.getCompany()) + CheckUtil.checkNull(bean.getPosition()));
            }
        } else {
            sb.append(relationType(bean.getRelation()));
            sb.append("\t");
            sb.append(String.format(
                    mContext.getString(R.string.count_mutual_friend),
                    bean.getSfriend()));
        }
        return sb.toString();
    }

    /**
     * A value of 1 maps to the normal-friend label, and every other value maps to close friend.
     */
    private String relationType(int relationType) {
        String relation;
        if (relationType == 1) {
            relation = mContext.getString(R.string.normal_friend);
        } else {
            relation = mContext.getString(R.string.close_friend);
        }
        return relation;
    }

    private void toModifyPage(ContactListBean contactListBean, int index) {
        Intent intent = new Intent(getActivity(), ModifyContactActivity.class);
        // A contact that already has 4 phones gets a toast and no navigation.
        if (contactListBean.getPhones().size() == 4) {
            ToastUtil.showMsg(R.string.max_tel_num);
        } else {
            PhoneBean pbean = addANewNumber();
            // The edit page receives the contact's details together with the new PhoneBean as
            // separate extras.
            ContactBean bean = contactListBean.toContactDetailWithPhones();
            intent.putExtra("entity_key", bean);
            intent.putExtra("NewPhoneNumBean", pbean);
            getActivity().startActivity(intent);
        }
    }

    private PhoneBean addANewNumber() {
        // Labelled as a home telephone when the number starts with "0", and as a phone otherwise.
        // This is only reached after the number was checked to be non-empty.
        String name = newPhoneNumToInsert.startsWith("0") ? getActivity()
                .getResources().getString(R.string.home_telephone) : getActivity()
                .getResources().getString(R.string.phone);
        PhoneBean pbean = new PhoneBean(name, newPhoneNumToInsert, 0);
        return pbean;
    }

    private class ViewHolder {
        public TextView name;// 名字
        public TextView phones;
        public TextView charview;
        public LinearLayout layout;
        public TextView textIcon;
        public ImageView sexImage;
        public TextView company;
        public ImageView favouriteImage;
        public ImageView relationImage;
    }

    public String getNewPhoneNumToInsert() {
        return newPhoneNumToInsert;
    }

    public void setNewPhoneNumToInsert(String newPhoneNumToInsert) {
        this.newPhoneNumToInsert = newPhoneNumToInsert;
    }

}
