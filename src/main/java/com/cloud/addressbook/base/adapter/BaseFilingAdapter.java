/*
 * Builds list rows that can slide sideways to show an extra view. Each new row inflates
 * base_filing_item, and the subclass's getItemView and getFilingView fill its content and filing
 * containers. Each view's own tag is copied onto its container so later binds can find it. On
 * every bind the item layout is widened to screen width plus delete_button_w. Then fillingView,
 * getAllParam, viewByTag and deleteTag run in that order with the stored tags. The screen width is
 * read once, in the constructor.
 */
package com.cloud.addressbook.base.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cloud.addressbook.R;

import java.util.List;

/**
 * <p>
 * 可左右侧滑的适配器
 * </p>
 * <p>
 * ClassName: BaseFilingAdapter.java <br/>
 * </p>
 *
 * @param <T> Bean对象
 */
public abstract class BaseFilingAdapter<T> extends BaseListAdapter<T> {

    private DisplayMetrics mDisplayMetrics;

    /**
     * <p>BaseFilingAdapter Constructor!</p>
     *
     * @param context 上下文
     * @param list    Adapter所需数据
     */
    public BaseFilingAdapter(Activity context, List<T> list) {
        super(context, list);
        mDisplayMetrics = new DisplayMetrics();
        // Fills mDisplayMetrics with the current display, whose widthPixels sizes both the content
        // area and the row.
        context.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
    }

    public BaseFilingAdapter(Activity context) {
        super(context);
        mDisplayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only new rows are built here; a recycled row already carries its FilingHolder as its
        // tag.
        if (convertView == null) {
            convertView = View.inflate(getActivity(), R.layout.base_filing_item, null);
            FilingHolder filingHolder = new FilingHolder();
            convertView.setTag(filingHolder);

            filingHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.filling_item_layout);
            filingHolder.filingLayout = (LinearLayout) convertView.findViewById(R.id.filling_layout);
            filingHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);

            View rightview = getFilingView();

            // The content container is exactly one screen wide, so the filing view starts out past
            // the right edge.
            LinearLayout.LayoutParams contentLayoutP = new LinearLayout.LayoutParams(mDisplayMetrics.widthPixels, LinearLayout.LayoutParams.FILL_PARENT);
            filingHolder.contentLayout.setLayoutParams(contentLayoutP);

            // The filing view's tag, such as its holder, moves onto the container so deleteTag
            // receives it without a lookup.
            filingHolder.filingLayout.setTag(rightview.getTag());
            filingHolder.filingLayout.addView(rightview);

            View contentView = getItemView();

            LinearLayout.LayoutParams contentLayout = new LinearLayout.LayoutParams(mDisplayMetrics.widthPixels, LinearLayout.LayoutParams.FILL_PARENT);
            contentView.setLayoutParams(contentLayout);
            filingHolder.contentLayout.setTag(contentView.getTag());
            filingHolder.contentLayout.addView(contentView);
        }

        // On a 1080-pixel-wide screen with delete_button_w of 200, the row is 1280 wide, and the
        // extra 200 pixels hold the filing view until the row scrolls. This is set on every bind.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mDisplayMetrics.widthPixels + getActivity().getResources().getDimensionPixelSize(R.dimen.delete_button_w), LinearLayout.LayoutParams.FILL_PARENT);
        final FilingHolder filingHolder = (FilingHolder) convertView.getTag();
        filingHolder.itemLayout.setLayoutParams(layoutParams);
        // The scroll state is set before the data is bound, so a recycled row does not show its
        // old offset.
        fillingView(convertView, position);
        getAllParam(filingHolder.contentLayout.getTag(), filingHolder.filingLayout.getTag(), position, convertView);
        viewByTag(filingHolder.contentLayout.getTag(), position);
        deleteTag(filingHolder.filingLayout.getTag(), position);
        return convertView;
    }

    /**
     * <p>获取中间内容的View</p>
     *
     * @return
     */
    protected abstract View getItemView();

    /**
     * <p>获取左右侧滑的View</p>
     *
     * @return
     */
    protected abstract View getFilingView();

    /**
     * <p>View填充相关数据</p>
     *
     * @param tag      tag标签
     * @param position 数据位置
     */
    protected abstract void viewByTag(Object tag, int position);

    /**
     * <p>处理左侧的View标签实现子类事件</p>
     *
     * @param tag      tag标签
     * @param position 数据位置
     */
    protected abstract void deleteTag(Object tag, int position);

    /**
     * <p>实现左右侧滑动触屏事件<br/></p>
     * 为左右侧滑的View添加Touch事件
     *
     * @param view     要滑动的布局VIew
     * @param position 数据位置
     */
    protected abstract void fillingView(View view, int position);
    /**
     * Optional hook with an empty default that receives both tags and the row view.
     */
    protected void getAllParam(Object contentTag,Object deleteTag,int position,View convertView){}
    private class FilingHolder {
        public LinearLayout itemLayout;
        public LinearLayout filingLayout;
        public LinearLayout contentLayout;
    }
}
