/*
 * Shows a floating caller card through the StandOut window library. createAndAttachView inflates
 * the card into the window frame and caches its name, company and photo views. onReceiveData later
 * fills those views from a Bundle carrying name, phone, phoneArea, company and uri strings. Data
 * can only be shown after the view is attached, because onReceiveData writes to the fields that
 * initView sets. The window is nearly as wide as the screen, can be dragged by its body, does not
 * take focus, and is closed from its persistent notification.
 */
package com.cloud.addressbook.widget.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.util.DensityUtil;
import com.cloud.addressbook.util.logutil.LogUtil;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class IncomePhonePeopleWindow extends StandOutWindow {

    private TextView mName;
    private TextView mCompany;
    private ImageView mImageView;
    private FinalBitmap mFinalBitmap;
    private View view;

    @Override
    public String getAppName() {
        return "com.cloud.addressbook.widget.ui.IncomePhonePeopleWindow";
    }

    @Override
    public int getAppIcon() {
        return R.drawable.logo;
    }

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because attachToRoot is true, inflate returns frame itself rather than the layout's
        // root, so view is the frame and initView's lookups search everything attached to it.
        view = inflater.inflate(R.layout.window_incomphone, frame, true);
        initView();
    }

    private void initView(){
        mName = (TextView) view.findViewById(R.id.tv_income_name);
        mCompany = (TextView) view.findViewById(R.id.tv_income_company);
        mImageView = (ImageView) view.findViewById(R.id.iv_income_photo);
        mFinalBitmap = FinalBitmap.create(getApplicationContext());
    }
    @Override
    public StandOutWindow.StandOutLayoutParams getParams(int id, Window window) {
        // Width is the screen width from DensityUtil less 40, so 1080 gives 1040; height is fixed
        // at 300, and x and y are both passed as Integer.MIN_VALUE.
        return new StandOutWindow.StandOutLayoutParams(id, DensityUtil.getScreenWidth(getApplicationContext()) - 40,
                300, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public int getFlags(int id) {
        // Keeps the library's default flags and adds dragging by the body, a window that does not
        // take focus, and hiding.
        return super.getFlags(id)
                | StandOutFlags.FLAG_BODY_MOVE_ENABLE
                | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE
                | StandOutFlags.FLAG_WINDOW_HIDE_ENABLE;
    }

    @Override
    public String getPersistentNotificationMessage(int id) {
        return "Click to close the SimpleWindow";
    }

    @Override
    public Intent getPersistentNotificationIntent(int id) {
        // Tapping the persistent notification sends the library's close intent for this window id.
        return StandOutWindow.getCloseIntent(this, IncomePhonePeopleWindow.class, id);
    }

    @Override
    public void onReceiveData(
            int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
        // A null Bundle leaves the card as it was. The photo is set before the texts, and phone is
        // the phone string followed by phoneArea.
        if (data != null){
            setPhotoView(data);
            String name = data.getString("name");
            String phone = data.getString("phone") + data.getString("phoneArea");
            String company = data.getString("company");
            LogUtil.showE("name"+name+"-"+phone+"-"+company);
            // With neither name nor company the name row is hidden and the number is shown in the
            // company row; a company without a name shows the company with an empty name row.
            mName.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(name) && TextUtils.isEmpty(company)){
                mCompany.setText(phone);
                mName.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(name) && TextUtils.isEmpty(company)){
                mName.setText(name);
                mCompany.setText(phone);
            }
            if (!TextUtils.isEmpty(company)){
                mName.setText(name);
                mCompany.setText(company);
            }
        }
    }

    private void setPhotoView(Bundle data) {
        String uri = data.getString("uri");
        FinalBitmap mBitmap = FinalBitmap.create(this);
        // The fixed marker value is tested before the non-empty check, since otherwise it would be
        // loaded as an image address.
        if ("annoy_photo".equals(uri)){
            mImageView.setBackgroundResource(R.drawable.round_annoy_phone_img);
        } else if (!TextUtils.isEmpty(uri)){
            BitmapDisplayConfig mConfig = new BitmapDisplayConfig(this);
            mConfig.setRoundIcon(true);
            mConfig.setBorderWidth(2);
            mConfig.setRoundBorder(true);
            mConfig.setBorderColor(getResources().getColor(R.color.white));
            // FinalBitmap loads the image at uri into mImageView with a round, 2-pixel
            // white-bordered style; an empty or null uri falls through to the generic icon below.
            mBitmap.displayDefaultBackground(mImageView, uri, null, mConfig);
        } else {
            mImageView.setBackgroundResource(R.drawable.system_icon);
        }
    }
}
