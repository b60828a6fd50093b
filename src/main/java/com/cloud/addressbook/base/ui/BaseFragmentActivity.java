/*
 * Abstract FragmentActivity base with the same final creation order as BaseActivity. It removes
 * the title bar, calls onCreateActivity, creates the HTTP client and registers with the
 * application's activity manager. It then sets a plain-text UTF-8 Content-Type header, builds the
 * loading dialog and background, and ends with initView. Unlike BaseActivity it has no database,
 * scaled density or background runnable. Its show and dismiss calls on the dialog are not wrapped
 * in try blocks.
 */
package com.cloud.addressbook.base.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Window;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.R;
import com.cloud.addressbook.base.interf.LogInterFace;
import com.cloud.addressbook.dialog.LoadingDialog;
import com.cloud.addressbook.util.logutil.LogUtil;

import net.tsz.afinal.FinalHttp;

public abstract class BaseFragmentActivity extends FragmentActivity implements LogInterFace {
    private LoadingDialog mProgressDialog;
    private FinalHttp mFinalHttp;
    private int mScreenW;
    private int mScreenH;
    protected static final int DEFAULT_REQUEST = 2000;

    /**
     * Runs before mFinalHttp and mProgressDialog are created, so getFinalHttp and getDialog return
     * null inside it.
     */
    protected abstract void onCreateActivity(Bundle savedInstanceState);

    protected abstract void initView();

    private static final String INTENT_TAG = "intentTag";
    private static final String INTENT_VALUE_TAG = "intentValue";

    /**
     * A cached value of 0 means the metrics are not read yet; initScreenWH then fills both width
     * and height.
     */
    public int getScreenH() {
        if (mScreenH == 0) {
            initScreenWH();
        }
        return mScreenH;
    }

    public int getScreenW() {
        if (mScreenW == 0) {
            initScreenWH();
        }
        return mScreenW;
    }

    /**
     * Reads the default display's pixel size into the two cached fields.
     */
    private void initScreenWH() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenW = dm.widthPixels;
        mScreenH = dm.heightPixels;
    }

    public String getIntentTag() {
        return INTENT_TAG;
    }

    public String getIntentValueTag() {
        return INTENT_VALUE_TAG;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        onCreateActivity(savedInstanceState);
        Resources res = getResources();
        mFinalHttp = new FinalHttp(this);
        AddressBookApplication.getApplication().getActivityManager().pushActivity(this);
        // Every request made through this client carries this header, set before any subclass code
        // in initView can use the client.
        mFinalHttp.addHeader("Content-Type", "text/plain;charset=UTF-8");
        mProgressDialog = new LoadingDialog(this);
        // Only back-key cancelling is turned off; touch-outside behavior is left at the dialog's
        // default.
        mProgressDialog.setCancelable(false);
        Drawable drawable = res.getDrawable(R.color.background_color);
        getWindow().setBackgroundDrawable(
                drawable);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected LoadingDialog getDialog() {
        return mProgressDialog;
    }

    protected FinalHttp getFinalHttp() {
        return mFinalHttp;
    }

    /**
     * Unlike BaseActivity, any exception from show reaches the caller.
     */
    public void showBaseDialog() {
        mProgressDialog.show();
    }

    /**
     * Any exception from dismiss reaches the caller.
     */
    public void dismissBaseDialog() {
        mProgressDialog.dismiss();
    }

    @Override
    public void showE(String e) {
        LogUtil.showE(e);
    }

    @Override
    public void showV(String v) {
        LogUtil.showV(v);
    }

    @Override
    public void showI(String i) {
        LogUtil.showI(i);
    }

    @Override
    public void showW(String w) {
        LogUtil.showW(w);
    }

    @Override
    public void showWtf(String wtf) {
        LogUtil.showWtf(wtf);
    }

    @Override
    public void SystemPrint(String print) {
        LogUtil.SystemPrint(print);
    }

    /**
     * 用于内部类，他们实际是没有activity 实例的。需要getActivity 方法来代替他们使用Contenx
     */
    protected Activity getActivity() {
        // Lets inner classes get the enclosing activity as a Context.
        return BaseFragmentActivity.this;
    }
    protected String getTagName() {
        return getClass().getSimpleName();
    }
}
