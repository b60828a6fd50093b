package com.cloud.addressbook.widget.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;

/**
 * 下拉刷新、加载更多（点底部或滑到底自动）的ListView。
 * 自带的刷新头部在构造时加入，所以getHeaderViewsCount()从1开始，列表位置要减去它。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 手指移动距离与头部伸出距离之比 */
	private static final float OFFSET_RADIO = 1.8f;

	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	private View mHeaderContainer;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mHeaderProgress;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private View mFooterProgress;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mEnableAutoLoad;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View headerView = View.inflate(context, R.layout.vw_header, null);
		mHeaderContainer = headerView.findViewById(R.id.header_container);
		mHeaderContent = headerView.findViewById(R.id.header_content);
		mHeaderHint = (TextView) headerView.findViewById(R.id.header_hint_text);
		mHeaderTime = (TextView) headerView.findViewById(R.id.header_time_text);
		mHeaderProgress = headerView.findViewById(R.id.header_progress);
		addHeaderView(headerView, null, false);

		mFooterView = View.inflate(context, R.layout.vw_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.footer_hint_text);
		mFooterProgress = mFooterView.findViewById(R.id.footer_progress);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		setPullLoadEnable(false);
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mPullLoading = false;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		setFooterLoading(false);
	}

	/** 滑到最底部停下时自动加载更多 */
	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHint(R.string.header_hint_refresh_normal, false);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterLoading(false);
		}
	}

	/** 去掉自带的加载更多底部 */
	public void removeFooterView() {
		removeFooterView(mFooterView);
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterLoading(true);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setFooterLoading(boolean loading) {
		mFooterHint.setText(loading ? R.string.header_hint_refresh_loading : R.string.load_more);
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	private void setHeaderHint(int resId, boolean loading) {
		mHeaderHint.setText(resId);
		mHeaderProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	/** 头部露出的高度，即header_container的高度 */
	private int getVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		mHeaderContainer.getLayoutParams().height = Math.max(height, 0);
		mHeaderContainer.requestLayout();
	}

	/** 刷新中停在头部内容的高度，否则收起 */
	private void resetHeaderHeight() {
		setVisibleHeight(mPullRefreshing ? mHeaderContent.getLayoutParams().height : 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				setVisibleHeight((int) (getVisibleHeight() + deltaY / OFFSET_RADIO));
				setHeaderHint(getVisibleHeight() > mHeaderContent.getLayoutParams().height ? R.string.header_hint_refresh_ready
						: R.string.header_hint_refresh_normal, false);
				setSelection(0);
			}
			break;
		default:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && getVisibleHeight() > mHeaderContent.getLayoutParams().height) {
				mPullRefreshing = true;
				setHeaderHint(R.string.header_hint_refresh_loading, true);
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			}
			resetHeaderHeight();
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && mEnableAutoLoad && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
