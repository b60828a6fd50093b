/*
 * Abstract activity base that fixes the creation order for its subclasses and gives them shared
 * helpers: a lazily opened contact database, an HTTP client, a loading dialog, cached screen
 * metrics, fixed intent extra keys and logging. onCreate is final. It removes the title bar and
 * calls onCreateActivity. It then builds the HTTP client and dialog, registers the activity with
 * the application's activity manager, sets the window background and ends with initView.
 * postRunable runs AsyncTaskInterface.runBackGround on a new thread and passes the result to
 * threadCallBack through a Handler held by BackGroundRunnable.
 */
package com.cloud.addressbook.base.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Window;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.R;
import com.cloud.addressbook.base.interf.AsyncTaskInterface;
import com.cloud.addressbook.base.interf.LogInterFace;
import com.cloud.addressbook.dialog.LoadingDialog;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.util.logutil.LogUtil;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

public abstract class BaseActivity extends FragmentActivity implements LogInterFace {
    private FinalDb mFinalDb;
    private LoadingDialog mProgressDialog;
    private FinalHttp mFinalHttp;
    /**
     * Screen size cache where 0 means not yet read; initScreenWH fills all three fields together.
     */
    private int mScreenW;
    private int mScreenH;
    /**
     * getScaledDensity returns 0.0 until getScreenW or getScreenH has triggered initScreenWH.
     */
    private float mScaledDensity;
    /**
     * Request code used by BaseTitleActivity's startIntent variants that take no explicit flag.
     */
    protected static final int DEFAULT_REQUEST = 2000;
    /**
     * Runs after the title bar is removed but before mFinalHttp and mProgressDialog exist, so
     * getHTTP, getFinalHttp and getDialog return null inside it.
     */
    protected abstract void onCreateActivity(Bundle savedInstanceState);

    /**
     * Called last in onCreate, when the HTTP client, the dialog and the background are all set.
     */
    protected abstract void initView();

    private static final String INTENT_TAG = "intentTag";
    private static final String INTENT_VALUE_TAG = "intentValue";

    /**
     * Opens the database through DBHelper on first call and reuses that instance afterwards.
     */
    protected FinalDb getContactFinalDb() {
        if (mFinalDb == null) {
            mFinalDb = DBHelper.getInstance(getActivity()).getFinalDb();
        }
        return mFinalDb;
    }

    /**
     * Needs onCreate to have finished, because mProgressDialog is null before that.
     */
    public void setLoadingDialogCannelAble(boolean cannelAble) {
        mProgressDialog.setCancelable(cannelAble);
    }

    /**
     * The Handler field is built when the runnable is constructed, so it binds to the constructing
     * thread's looper. When postRunable is called on the main thread, threadCallBack therefore
     * runs there, after run finishes on the worker thread.
     */
    public class BackGroundRunnable implements Runnable {
        private AsyncTaskInterface asyncTaskInterface;
        private Object result;
        private int tag;

        Handler mHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                // The message carries nothing; its arrival only signals that result is ready, and
                // tag and result are read from the runnable's fields.
                asyncTaskInterface.threadCallBack(tag, result);
            }
        };

        @Override
        public void run() {
            // With a null task, result stays null.
            if (asyncTaskInterface != null) {
                result = asyncTaskInterface.runBackGround();
            }
            Message message = new Message();

            mHandler.sendMessage(message);
        }
    }


    public FinalHttp getHTTP() {
        return mFinalHttp;
    }

    /**
     * 有请求 ，设置flag  返回 结果
     *
     * @param flag
     * @param task
     */
    protected void postRunable(int flag, AsyncTaskInterface task) {
        BackGroundRunnable runable = new BackGroundRunnable();
        runable.tag = flag;
        runable.asyncTaskInterface = task;
        Thread thread = new Thread(runable);
        thread.start();
    }

    /**
     * 无请求
     *
     * @param task
     */
    protected void postRunable(AsyncTaskInterface task) {
        BackGroundRunnable runable = new BackGroundRunnable();
        runable.asyncTaskInterface = task;
        Thread thread = new Thread(runable);
        thread.start();
    }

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

    public float getScaledDensity() {
        return mScaledDensity;
    }

    /**
     * Reads the default display's metrics in pixels, for example 1080 by 1920 on a full HD
     * portrait screen.
     */
    private void initScreenWH() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenW = dm.widthPixels;
        mScreenH = dm.heightPixels;
        mScaledDensity = dm.scaledDensity;
    }

    /**
     * Key under which BaseTitleActivity's startIntent variants store the request flag as an extra.
     */
    public String getIntentTag() {
        return INTENT_TAG;
    }

    public String getIntentValueTag() {
        return INTENT_VALUE_TAG;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content view is set, so it comes before
        // onCreateActivity.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        onCreateActivity(savedInstanceState);
        Resources res = getResources();
        mFinalHttp = new FinalHttp(this);
        AddressBookApplication.getApplication().getActivityManager().pushActivity(this);
        mProgressDialog = new LoadingDialog(this);
        // The dialog starts non-cancelable; setLoadingDialogCannelAble can change this later.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // A color resource loaded through getDrawable gives a solid-color drawable used as the
        // window background.
        Drawable drawable = res.getDrawable(R.color.background_color);
        getWindow().setBackgroundDrawable(
                drawable);
        initView();
    }

    protected LoadingDialog getDialog() {
        return mProgressDialog;
    }

    public FinalHttp getFinalHttp() {
        return mFinalHttp;
    }

    /**
     * Any exception from show is swallowed, so a failed show does nothing.
     */
    public void showBaseDialog() {
        try {
            mProgressDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Any exception from dismiss is swallowed in the same way.
     */
    public void dismissBaseDialog() {
        try {
            mProgressDialog.dismiss();
        } catch (Exception e) {
        }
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
        return BaseActivity.this;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns the runtime subclass's simple name; for a subclass named Foo it returns "Foo".
     */
    protected String getTagName() {
        return getClass().getSimpleName();
    }

}
