package com.cloud.addressbook.afinal.async.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cloud.addressbook.util.logutil.LogUtil;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 网络请求回调 异步请求回调 用法并不同于 AjaxCallBack，网络请求成功后需要开启onSuccessAction方法做异步的工作
 * 异步子线程的工作后期的操作请放在 onAsyncEnd 中
 * @param <Result>
 * @param <Progress>
 */
public abstract class AsyncAjax<Progress, Result, Param, ObjectResult> extends
        AjaxCallBack<String> {
	/**
	 * Turns a finished HTTP call into a two-stage pipeline: onSuccessAction parses on the UI
	 * thread, then DataAsync runs onAsyncBackground on the thread pool and hands the result back
	 * through onAsyncEnd.
	 */
	private AsyncAjax<Progress, Result, Param, ObjectResult>.DataAsync mDataAsync;
	private ObjectResult[] mActivityObjects;
	private HashMap<Integer,Param> mParams;
	private OnAsyncEndListener<Result, ObjectResult> mAsyncEndListener;
	private OnBackGroundDataListener mBackGroundDataListener;
	private int mTag;
	public int RESULT_OK = -1;

	/**
	 * 设置在子线程运行 请注意 主要往服务器写请求数据 千万不要操作ui
	 * 
	 * @param backGroundDataListener
	 */
	public void setBackgroundDataListener(OnBackGroundDataListener backGroundDataListener)
	{
		mBackGroundDataListener = backGroundDataListener;
	}
	public AsyncAjax() {
		mParams = new HashMap<Integer, Param>();
	}

	/**
	 * Bound to the main looper, so onErrorBack and the listener's onFailure always run on the UI
	 * thread, even when handlerSend is called from a worker thread.
	 */
	private Handler mExceptionHandler = new Handler(Looper.getMainLooper())
	{
		public void dispatchMessage(Message msg) {
			onErrorBack(msg.arg1, msg.obj);
			if (mAsyncEndListener != null)
				mAsyncEndListener.onFailure(null, msg.arg1, "", mTag);
		};
	};

	protected void handlerSend(int error)
	{
		Message message = new Message();
		message.arg1 = error;
		mExceptionHandler.sendMessage(message);
	}
	
	protected void handlerSend(int error, Object info)
	{
		Message message = new Message();
		message.arg1 = error;
		message.obj = info;
		mExceptionHandler.sendMessage(message);
	}

	/**
	 * 在主线程开启的sock 请求读取和解析获取的json数据 此方法运行在ui线程
	 * 
	 * @param t
	 *            ;
	 * @return 获取execute中需要处理的数据
	 */
	public abstract String onSuccessAction(String t);

	public abstract Result onAsyncBackground(String t);

	public abstract void onProgressUpdate(Progress... values);

	public abstract void onAsyncEnd(Result result);

	public abstract void onLoadEnd();

	// 错误时回调
	public abstract void onErrorBack(int ecode, Object error);

	/**
	 * 用来扩展结束后立即 需要结束的返回数据 用activity 来做一个广播数据接收
	 */
	public void setActivityResult(ObjectResult...params) {
		mActivityObjects = params;
	}

	public void setTag(int tag) {
		mTag = tag;
	}

	public void setParams(int index, Param param) {
		mParams.put(index, param);
	}

	public Param getParam(int index) {
		return mParams.get(index);
	}

	public void setOnAsyncEndListener(
			OnAsyncEndListener<Result, ObjectResult> asyncEndListener) {
		mAsyncEndListener = asyncEndListener;
	}

	@Override
	public void onSuccess(String t) {
		super.onSuccess(t);
		mDataAsync = new DataAsync();
		try {
			String result =  onSuccessAction(t);
			// A null result from onSuccessAction ends the chain: onAsyncEnd, onLoadEnd and the
			// listener are never called.
			if(result!=null)
			mDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
		} catch (Exception e) {
			e.printStackTrace();
			onLoadEnd();
			if (mAsyncEndListener != null)
				mAsyncEndListener.onFailure(e, 0, e.toString(), mTag);
		}

	}

	// 网络错误时回调
	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		if (mAsyncEndListener != null)
			mAsyncEndListener.onFailure(t, errorNo, strMsg, mTag);
		LogUtil.showE("errorNo----" + errorNo);
		LogUtil.showE("strMsg----" + strMsg);
	}

	public void onException(Exception e) {
		e.printStackTrace();
	}

	public interface OnBackGroundDataListener {
		public void onDataParser(String result);
	}
	
	
	public interface OnAsyncEndListener<Result, ObjectResult> {
		public void onAsyncEnd(Result result, ObjectResult[] objectResult,
				int tag);

		public void onFailure(Throwable t, int errorNo, String strMsg, int tag);
	}

	private class DataAsync extends AsyncTask<String, Progress, Result> {

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			onLoadEnd();
			onAsyncEnd(result);
			if (mAsyncEndListener != null)
				mAsyncEndListener.onAsyncEnd(result, mActivityObjects, mTag);
		}

		@Override
		protected void onProgressUpdate(Progress... values) {
			super.onProgressUpdate(values);
			onProgressUpdate(values);
		}

		@Override
		protected Result doInBackground(String... params) {
			Result object = null;
			try {
				if(mBackGroundDataListener!=null)
				{
					// Runs on the worker thread before onAsyncBackground and receives the same
					// string.
					mBackGroundDataListener.onDataParser(params[0]);
				}
				object = onAsyncBackground(params[0]);
			} catch (Exception e) {
				// Any exception gives a null result, and onPostExecute still delivers it, so
				// onAsyncEnd must accept null.
				onException(e);
			}
			return object;
		}
	}
}
