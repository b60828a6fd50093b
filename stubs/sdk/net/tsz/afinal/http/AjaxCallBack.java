// Stand-in for the modified afinal fork: FinalHttp 请求的回调，全部在主线程调用
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
	/** onLoading 的最小间隔（毫秒），0 表示不回调进度 */
	private int mRate;

	public void setRate(int rate) {
		mRate = rate;
	}

	public int getRate() {
		return mRate;
	}

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	/** t 为响应正文 */
	public void onSuccess(T t) {
	}

	/** errorNo 为 HTTP 状态码，连接/超时等 IO 错误为 8897 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
