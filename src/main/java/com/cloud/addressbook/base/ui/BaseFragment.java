/*
 * Fragment base that supplies an HTTP client, intent extra keys, logging forwards and background
 * work. postRunable runs AsyncTaskInterface.runBackGround on a new thread and always posts
 * threadCallBack to the main looper, whatever thread called it. findViewById searches the host
 * activity.
 */
package com.cloud.addressbook.base.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cloud.addressbook.base.interf.AsyncTaskInterface;
import com.cloud.addressbook.base.interf.LogInterFace;
import com.cloud.addressbook.util.logutil.LogUtil;

import net.tsz.afinal.FinalHttp;

public class BaseFragment extends Fragment implements LogInterFace {
    /**
     * Null until onActivityCreated runs, so getHTTP returns null before then.
     */
    private FinalHttp mFinalHttp;
    private static final String INTENT_TAG = "intentTag";
    private static final String INTENT_VALUE_TAG = "intentValue";

    protected String getIntentTag() {
        return INTENT_TAG;
    }

    protected String getIntentValueTag() {
        return INTENT_VALUE_TAG;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFinalHttp = new FinalHttp(getActivity());
    }

    protected FinalHttp getHTTP() {
        return mFinalHttp;
    }

    public class BackGroundRunnable implements Runnable {
        private AsyncTaskInterface asyncTaskInterface;
        private Object result;
        private int tag;
        /**
         * Captured when the runnable is built; the callback Handler is always bound to this main
         * looper.
         */
        private Looper looper = Looper.getMainLooper();


        @Override
        public void run() {
            // Gives the new worker thread its own looper; each postRunable call starts a fresh
            // thread, so prepare runs once per thread.
            Looper.prepare();
            // Because this Handler uses the main looper, dispatchMessage and threadCallBack run on
            // the main thread even though the Handler is created on the worker.
            Handler mHandler = new Handler(looper) {
                @Override
                public void dispatchMessage(Message msg) {
                    super.dispatchMessage(msg);
                    asyncTaskInterface.threadCallBack(tag, result);
                }
            };
            if (asyncTaskInterface != null) {
                result = asyncTaskInterface.runBackGround();
            }
            Message message = new Message();
            mHandler.sendMessage(message);
        }
    }

    /**
     * flag is returned unchanged as the first argument of threadCallBack; each call starts its own
     * thread.
     */
    protected void postRunable(int flag, AsyncTaskInterface task) {
        BackGroundRunnable runable = new BackGroundRunnable();
        runable.tag = flag;
        runable.asyncTaskInterface = task;
        Thread thread = new Thread(runable);
        thread.start();
    }

    /**
     * tag keeps its default of 0 for the callback.
     */
    protected void postRunable(AsyncTaskInterface task) {
        BackGroundRunnable runable = new BackGroundRunnable();
        runable.asyncTaskInterface = task;
        Thread thread = new Thread(runable);
        thread.start();
    }


    /**
     * Searches the host activity's whole view tree rather than only this fragment's view, and
     * needs the fragment to be attached because getActivity is used.
     */
    public View findViewById(int id) {
        return getActivity().findViewById(id);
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


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    /**
     * Returns the runtime subclass's simple name.
     */
    protected String getTagName() {
        return getClass().getSimpleName();
    }
}
