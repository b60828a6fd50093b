/*
 * Shows the signed-in user's card with a QR image, filled from shared preferences and a history
 * helper. initView finds the views and creates two FinalBitmap loaders, then initData sets the
 * name, position and company, the round avatar or a name initial, and a sex icon. It then adds a
 * square ImageView for the QR picture under the card.
 */
package com.cloud.addressbook.modle.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.util.BackgroudUtil;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class QRCodeActivity extends BaseTitleActivity {

    protected static final String TAG = QRCodeActivity.class.getSimpleName();

    /**
     * Used only for the avatar drawn with a default coloured background; mFinalBitmap handles the
     * plain image loads.
     */
    private FinalBitmap mBitmap;

    private TextView mIconView;

    private ImageView mSexView;

    private TextView mPositionView;

    private TextView mNameView;

    private TextView mCompanyView;

    private FinalBitmap mFinalBitmap;

    private LinearLayout mQRLayout;


    @Override
    protected void onTitleActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.qr_layout);
    }

    @Override
    protected void leftButtonClick() {

    }

    @Override
    protected void rightButtonClick() {

    }

    @Override
    protected void initView() {
        setBaseTitle(R.string.my_qrcode);
        mQRLayout = (LinearLayout) findViewById(R.id.qr_layout);
        mIconView = (TextView) findViewById(R.id.icon_image);
        mSexView = (ImageView) findViewById(R.id.sex);
        mPositionView = (TextView) findViewById(R.id.position);
        mNameView = (TextView) findViewById(R.id.name);
        mCompanyView = (TextView) findViewById(R.id.company);
        mFinalBitmap = FinalBitmap.create(getActivity());
        mBitmap = FinalBitmap.create(getActivity());
        initData();
    }

    private void initData() {
        mNameView.setText(SharedPrefrenceUtil.getInstance().getString("user_name"));
        BackgroudUtil util = new BackgroudUtil();
        LinkedHashMap<String, String> infoMap = util.getDefaultHistoryInfo(getActivity());
        List<String> keyList = new ArrayList<String>(infoMap.keySet());
        // Position comes from the first key and company from the second key of the ordered map, so
        // the map needs at least two entries.
        mPositionView.setText(BackgroudUtil.formatPosition(infoMap.get(keyList.get(0))));
        mCompanyView.setText(infoMap.get(keyList.get(1)));
        String path = SharedPrefrenceUtil.getInstance().getString("icon_path");
        // An empty stored path skips this plain load.
        if (!TextUtils.isEmpty(path)) {
            mFinalBitmap.display(mIconView, path);
        }
        String name = CheckUtil.checkNull(SharedPrefrenceUtil.getInstance().getString("user_name"));
        new BitmapDisplayConfig(getActivity()).setRoundIcon(true);
        // The last character of the name is shown as text only when there is no avatar path;
        // otherwise the text is blank so it does not cover the image.
        mIconView.setText((TextUtils.isEmpty(path)) ? String.valueOf(CheckUtil.getLastChar(name)) : "");
        // Round avatar with a 4-unit white border. The fill colour is the stored user_color mapped
        // through ColorUtil.
        BitmapDisplayConfig mConfig = new BitmapDisplayConfig(getActivity());
        mConfig.setRoundIcon(true);
        mConfig.setRoundBorder(true);
        mConfig.setBorderWidth(4);
        mConfig.setBorderColor(getResources().getColor(R.color.white));
        int color = SharedPrefrenceUtil.getInstance().getInt("user_color");
        mConfig.setDefaultContentColor(getResources().getColor(ColorUtil.getPhotoBgColor(color)));
        // Passes the name's last character as fallback text for the avatar drawn with the default
        // background.
        mBitmap.displayDefaultBackground(mIconView, path, String.valueOf(CheckUtil.getLastChar(name)), mConfig);

        String qrCoad = SharedPrefrenceUtil.getInstance().getString("user_qrcoad");
        int sex = SharedPrefrenceUtil.getInstance().getInt("user_sex");
        // The stored value 1 shows the men icon and 2 the women icon. Any other value hides the
        // view.
        if (sex == 1) {
            mSexView.setImageResource(R.drawable.men);
        } else if (sex == 2) {
            mSexView.setImageResource(R.drawable.women);
        } else {
            mSexView.setVisibility(View.GONE);
        }

        ImageView imageView = new ImageView(getActivity());
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The QR side is the screen width minus twice qr_inside and twice qr_outside, in both
        // directions. For example, 1080 − (2×20 + 2×30) = 980px square.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(outMetrics.widthPixels - (getResources().getDimensionPixelOffset(R.dimen.qr_inside) * 2 + getResources().getDimensionPixelOffset(R.dimen.qr_outside) * 2), outMetrics.widthPixels - (getResources().getDimensionPixelOffset(R.dimen.qr_inside) * 2 + getResources().getDimensionPixelOffset(R.dimen.qr_outside) * 2));
        layoutParams.topMargin = 60;
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Without a stored QR path the empty view is still added, keeping its space in the layout.
        if (!TextUtils.isEmpty(qrCoad))
            mFinalBitmap.display(imageView, qrCoad);
        mQRLayout.addView(imageView);
    }


    @Override
    protected void onResume() {
        super.onResume();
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
