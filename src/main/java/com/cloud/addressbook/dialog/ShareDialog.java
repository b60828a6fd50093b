/*
 * Shows a preview of a business card before it is shared, filled either from a contact or from the
 * user's own profile. The title reads share_circle_friend or share_weixin_friend depending on the
 * flag the caller passes. The constructor binds every view, so a caller creates the dialog,
 * optionally calls setButtonOnClick, fills it with initViewWithContact or initViewWithUser, and
 * then shows it. Either button first dismisses the dialog and then forwards the tap to the left or
 * right callback of the listener, if one is set.
 */
package com.cloud.addressbook.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseDialog;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.modle.bean.UserBean;
import com.cloud.addressbook.util.BackgroudUtil;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 描述:分享名片
 */
public class ShareDialog extends BaseDialog {
    /**
     * Set at the end of the constructor; both init methods use it to look up the title strings.
     */
    private Context mContext;

    private Button mCannelButton;

    private Button mSureButton;

    private TextView mTelephoneTextView;

    private TextView titleText;

    private TextView mNameTextView;

    private ImageView mSexImageView;

    private TextView mPositionTextView;

    private ImageView mIconImageView;

    /**
     * Preferences singleton; only initViewWithUser reads it, for the phone number.
     */
    private SharedPrefrenceUtil mPrefUtil;

    /**
     * Image loader created from the constructor context; both init methods give it the avatar URL
     * and the target ImageView.
     */
    private FinalBitmap mFinalBitmap;

    /**
     * Optional; while it is null, a button tap only dismisses the dialog.
     */
    private NotifyDialog.OnButtonClickLinstener mButtonClickLinstener;

    /**
     * 构造方法
     *
     * @param context
     */
    public ShareDialog(Context context) {
        super(context);
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.share_n_dialog_layout);
        mCannelButton = (Button)findViewById(R.id.dialog_left_button);
        mSureButton = (Button)findViewById(R.id.dialog_right_button);
        mTelephoneTextView = (TextView)findViewById(R.id.telephone_text);
        titleText = (TextView)findViewById(R.id.title_tv);
        mNameTextView = (TextView)findViewById(R.id.name_text);
        mSexImageView = (ImageView)findViewById(R.id.sex_icon);
        mPositionTextView = (TextView)findViewById(R.id.position);
        mIconImageView = (ImageView)findViewById(R.id.user_imageview);
        mPrefUtil = SharedPrefrenceUtil.getInstance();

        // The dialog itself handles both buttons; onClick tells them apart by view id.
        mCannelButton.setOnClickListener(this);
        mSureButton.setOnClickListener(this);

        mFinalBitmap = FinalBitmap.create(context);

        mContext = context;
    }

    /**
     * 按钮点击监听
     *
     * @param clickListener
     */
    public void setButtonOnClick(NotifyDialog.OnButtonClickLinstener clickListener) {
        mButtonClickLinstener = clickListener;
    }

    /**
     * 用联系人初始化界面
     *
     * @param bean
     * @param isfrendcircle 是否分享到朋友圈
     */
    public void initViewWithContact(ContactBean bean, boolean isfrendcircle) {
        String placestr = null;
        // The position line is shown only when company and position are both non-empty; for
        // example, company "A" and position "B" give "A " followed by the formatted "B".
        if (hasWorkBackground(bean)) {
            mPositionTextView.setVisibility(View.VISIBLE);
            placestr = bean.getCompany() + " " + BackgroudUtil.formatPosition(bean.getPosition());
            mPositionTextView.setText(placestr);
        } else {
            mPositionTextView.setVisibility(View.GONE);
        }

        // 设置标题
        this.titleText.setText(isfrendcircle ? this.mContext
                .getString(R.string.share_circle_friend)
                : this.mContext.getString(R.string.share_weixin_friend));

        // 设置手机号
        String phonestr = null;
        // A contact with a phone list uses the first entry whose flag is 1, 2 or 3; without a
        // list, the mobile info's phone is used. If the list has no matching entry, null is passed
        // to CheckUtil.getPureNumber.
        if (bean.getPhones() != null) {
            phonestr = getConstantNumber(bean.getPhones());
        } else {
            phonestr = bean.getMobileinfo().getPhone();
        }
        // The label is the telephone string, then ": ", then the number as cleaned by
        // CheckUtil.getPureNumber.
        mTelephoneTextView.setText(getContext().getString(R.string.telephone) + ": "
                + CheckUtil.getPureNumber(phonestr));

        // 设置性别
        if (bean.getSex() == 1) {
            mSexImageView.setVisibility(View.VISIBLE);
            mSexImageView.setImageResource(R.drawable.men);
        } else if (bean.getSex() == 2) {
            mSexImageView.setImageResource(R.drawable.women);
            mSexImageView.setVisibility(View.VISIBLE);
        } else {
            mSexImageView.setVisibility(View.GONE);
        }

        // 设置姓名
        mNameTextView.setText(CommContactUtil.getFormatedName(bean));

        // 设置图像
        String iconurl = bean.getImage();
        // FinalBitmap loads the avatar from the bean's image URL into the icon view.
        mFinalBitmap.display(mIconImageView, iconurl);
    }

    /**
     * Both overloads apply the same rule; TextUtils.isEmpty counts both null and "" as empty, so
     * either missing field hides the position line.
     */
    private boolean hasWorkBackground(ContactBean bean) {
        String company = bean.getCompany();
        String position = bean.getPosition();

        return !TextUtils.isEmpty(company) && !TextUtils.isEmpty(position);
    }

    private boolean hasWorkBackground(UserBean bean) {
        String company = bean.getCompany();
        String position = bean.getPosition();

        return !TextUtils.isEmpty(company) && !TextUtils.isEmpty(position);
    }

    /**
     * 用户实体
     *
     */
    public void initViewWithUser(UserBean bean, boolean isfrendcircle) {
        // A null bean only logs an error, and the views keep whatever they showed before.
        if (bean == null) {
            LogUtil.showE(getTagName() + "---:用户实体不能为空!");
        } else {
            // 设置标题
            this.titleText.setText(isfrendcircle ? this.mContext
                    .getString(R.string.share_circle_friend) : this.mContext
                    .getString(R.string.share_weixin_friend));
            if (hasWorkBackground(bean)) {
                mPositionTextView.setVisibility(View.VISIBLE);
                String placestr = bean.getCompany() + " "
                        + BackgroudUtil.formatPosition(bean.getPosition());
                mPositionTextView.setText(placestr);
            } else {
                mPositionTextView.setVisibility(View.GONE);
            }

            // 设置手机号
            String phone = mPrefUtil.getString("binded_phone");
            mTelephoneTextView.setText(getContext().getString(R.string.telephone) + ": "
                    + CheckUtil.getPureNumber(phone));
            if (bean.getSex() == 1) {
                mSexImageView.setVisibility(View.VISIBLE);
                mSexImageView.setImageResource(R.drawable.men);
            } else if (bean.getSex() == 2) {
                mSexImageView.setImageResource(R.drawable.women);
                mSexImageView.setVisibility(View.VISIBLE);
            } else {
                mSexImageView.setVisibility(View.GONE);
            }
            // The username is shown as it is, whereas the contact path formats the name through
            // CommContactUtil.
            mNameTextView.setText(bean.getUsername());
            String iconstr = bean.getImage();
            mFinalBitmap.display(mIconImageView, iconstr);
        }
    }

    /**
     * 取得手机主要号码
     *
     * @param contactTelephoneBeans
     * @return
     */
    private String getConstantNumber(List<PhoneBean> contactTelephoneBeans) {
        // Scans the list in order and returns the phone of the first entry flagged 1, 2 or 3; for
        // flags [0, 3, 1] that is the second entry. It returns null for a null list or when
        // nothing matches.
        if (contactTelephoneBeans != null) {
            for (int i = 0; i < contactTelephoneBeans.size(); i++) {
                PhoneBean contactTelephoneBean = contactTelephoneBeans.get(i);
                if (contactTelephoneBean.getFlag() == 2 || contactTelephoneBean.getFlag() == 3
                        || contactTelephoneBean.getFlag() == 1) {
                    return contactTelephoneBean.getPhone();
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed on every tap, even with no listener set. Views other than the
        // two buttons reach no callback.
        dismiss();
        if (mButtonClickLinstener != null) {
            switch (v.getId()) {
                case R.id.dialog_left_button:
                    mButtonClickLinstener.onLeftDialogButtonClick();
                    break;
                case R.id.dialog_right_button:
                    mButtonClickLinstener.onRightDialogButtonClick();
                    break;
            }
        }
    }
}
