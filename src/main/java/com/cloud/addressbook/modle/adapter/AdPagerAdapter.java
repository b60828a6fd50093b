package com.cloud.addressbook.modle.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.modle.bean.AdBean;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * Pager over a list of ad banners; with more than one ad it pages without end by wrapping
 * positions onto the list.
 */
public class AdPagerAdapter extends PagerAdapter{
    BitmapDisplayConfig mConfig;
    private Context mContext;
    private List<AdBean> mList;
    private LayoutInflater mInflater;
    private FinalBitmap mFinalBitmap;

    public AdPagerAdapter(Context mContext, List<AdBean> mList){
        this.mContext = mContext;
        this.mList = mList;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFinalBitmap = FinalBitmap.create(mContext);
        mConfig = new BitmapDisplayConfig(mContext);
        Bitmap defaultBitmap = FinalBitmap.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.ad_defalut));
        mConfig.setUserIcon(false);
        mConfig.setLoadingBitmap(defaultBitmap);
        mConfig.setLoadfailBitmap(defaultBitmap);
    }

    /**
     * 每个界面的内容
     */
    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // Passing null removes nothing here, since removeView is given a null view.
        destroyItem(view, position, null);
        View v = mInflater.inflate(R.layout.viewpager_item, null);
        view.addView(v);

        ImageView mAdImg = (ImageView)v.findViewById(R.id.iv_ad);
        // Positions run far past the list size, so the modulo maps them back, e.g. position 7 with
        // 3 ads shows ad 1. An empty list reports no pages, so this never runs without ads.
        mFinalBitmap.display(mAdImg, mList.get(position%mList.size()).getS_values(), mConfig);
        mAdImg.setOnClickListener(new ImageClickListener(mList.get(position%mList.size()).getS_value()));
        return v;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        View v = (View)object;
        view.removeView(v);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public int getCount() {
        // An empty list gives no pages and one ad a single page with no scrolling; more ads report
        // Integer.MAX_VALUE pages so the pager scrolls without end.
        return (mList.size() > 1) ? Integer.MAX_VALUE: mList.size();
    }

    /**
     * Opens the ad's target in whatever activity handles ACTION_VIEW for that URI.
     */
    class ImageClickListener implements View.OnClickListener{
        private String uri;
        public ImageClickListener(String uri){
            this.uri = uri;
        }

        @Override
        public void onClick(View v) {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            mContext.startActivity(intent);
        }
    }
}
