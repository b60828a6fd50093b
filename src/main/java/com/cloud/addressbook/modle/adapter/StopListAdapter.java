/*
 * Shows a list of contacts, each with an unblock button, and keeps the list in step with server
 * deletions. Each row shows the username, the mobile when present and a round letter avatar. The
 * button posts the contact's bid to a delete URL through one shared parser, after recording the
 * row position in that parser. The parser's completion callback reads the position back, removes
 * that row and switches the empty-list page on or off. Tapping the row itself opens the contact's
 * profile in unblock mode for a result.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.StopListDeleteParser;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.constant.PanelType;
import com.cloud.addressbook.constant.PersonType;
import com.cloud.addressbook.modle.bean.StopContactBean;
import com.cloud.addressbook.modle.contactscard.ContactInfoActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.logutil.LogUtil;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StopListAdapter extends BaseViewAdapter<StopContactBean> {
    private FinalBitmap mBitmap;
    private BitmapDisplayConfig mConfig;
    private FinalHttp mFinalHttp;
    private CommEffectUtil mEffectUtil;

    private StopListDeleteParser mStopListDeleteParser;

    private RelativeLayout parent;

    public StopListAdapter(Activity context, CommEffectUtil effectUtil,
                           RelativeLayout rl_parent) {
        super(context);
        mEffectUtil = effectUtil;
        parent = rl_parent;
        mBitmap = FinalBitmap.create(context);
        mFinalHttp = new FinalHttp(getActivity());
        mStopListDeleteParser = new StopListDeleteParser(getActivity());
        mStopListDeleteParser.setDialogShow(true);
        // On success, the row recorded in param 0 by the click that sent the request is removed.
        // The adapter and the parent layout are then refreshed.
        mStopListDeleteParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

            @Override
            public void onAsyncEnd(String result, Object[] returnParams,
                                   int parserTag) {
                String str = mStopListDeleteParser.getParam(0);
                removeItem(Integer.valueOf(str));
                StopListAdapter.this.notifyDataSetChanged();
                StopListAdapter.this.notifyDataSetInvalidated();
                StopListAdapter.this.parent.invalidate();
                // An empty list shows the no-data page with the stop-list image, and otherwise
                // that page is hidden.
                if (StopListAdapter.this.getCount() == 0) {
                    mEffectUtil
                            .showNoDataPageWithDiffImage(R.drawable.nodata_stoplist);
                } else {
                    mEffectUtil.hideNoDataPage();
                }
            }

            // A failed request leaves the list and the no-data page unchanged.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg,
                                  int parserTag) {
            }
        });

        // One config is shared by all rows, so its colour and border are set again on each bind.
        mConfig = new BitmapDisplayConfig(context);
        mConfig.setRoundIcon(true);
    }

    @Override
    public View getConvertView(ViewGroup parent) {
        View view = View.inflate(getActivity(), R.layout.stop_list_item, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.name = (TextView) view.findViewById(R.id.name);
        viewHolder.button = (TextView) view.findViewById(R.id.accept);
        viewHolder.mobile = (TextView) view.findViewById(R.id.mobile);
        viewHolder.iconImage = (TextView) view.findViewById(R.id.icon_image);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void showByTag(Object object, final int position, View view) {
        ViewHolder holder = (ViewHolder) object;
        final StopContactBean stopContactBean = getItem(position);

        holder.name.setText(stopContactBean.getUsername());
        // The text is cleared as well as hidden so that a recycled view does not keep an earlier
        // number.
        if (TextUtils.isEmpty(stopContactBean.getMobile())) {
            holder.mobile.setVisibility(View.GONE);
            holder.mobile.setText("");
        } else {
            holder.mobile.setVisibility(View.VISIBLE);
            holder.mobile.setText(stopContactBean.getMobile());
        }
        String imgUrl = stopContactBean.getImage();
        mConfig.setDefaultContentColor(mContext.getResources().getColor(
                ColorUtil.getPhotoBgColor(stopContactBean.getColor())));
        mConfig.setRoundBorder(false);
        // The avatar's fallback text is the last character of the username, on a background chosen
        // from the contact's colour index.
        mBitmap.displayDefaultBackground(holder.iconImage, imgUrl,
                CheckUtil.getLastChar(stopContactBean.getUsername())+"", mConfig);
        holder.button.setTextAppearance(getActivity(), R.style.comm_reverse_btn);

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.showE("black name:"
                        + stopContactBean.getUsername());
                LogUtil.showE("black name position:" + position);
                // The request body is a one-element array of the form [{"bid": ...}].
                JSONArray jsonArray = new JSONArray();
                JSONObject object = new JSONObject();
                try {
                    object.put("bid", stopContactBean.getBid());
                    jsonArray.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Param 0 holds the position as a string for onAsyncEnd to parse, and param 1
                // holds the bid. Both must be set before posting.
                mStopListDeleteParser.setParams(0, position + "");
                mStopListDeleteParser.setParams(1, stopContactBean.getBid());
                mFinalHttp.postJsonArray(
                        Constants.ServiceURL.URL_DELETE_FROM_STOP_LIST, jsonArray,
                        mStopListDeleteParser);
            }
        });

        // Opens the profile with the bid as userId, typed as a registered user, in the unblock
        // panel, using request code 1.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        ContactInfoActivity.class);
                intent.putExtra("userId", stopContactBean.getBid());
                intent.putExtra("type_name", PersonType.RESGISTERED_USER.value());
                intent.putExtra("function_mode", PanelType.UNBLOCK.value());
                intent.putExtra("int_value_key", stopContactBean.getColor());
                getActivity().startActivityForResult(intent, 1);
            }
        });
    }

    private class ViewHolder {
        private TextView name;
        private TextView iconImage;// 头像
        private TextView button;// 操作按钮
        private TextView mobile;
    }
}
