/*
 * Lists a person's work and education History entries, each with a checkbox, so that one can be
 * picked. Work rows show the company and the formatted position; education rows show the
 * institution and the degree text. Each box starts from the bean's selected flag, where 1 means
 * checked. Every bound checkbox is kept in mSelectedArr under its position; setItemSelected walks
 * that map to check one box and clear the rest, and getSelectedItemId turns a position into the
 * bean's id.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.modle.bean.History;
import com.cloud.addressbook.modle.bean.UserEducationBean;
import com.cloud.addressbook.modle.bean.UserWorkingBean;
import com.cloud.addressbook.util.BackgroudUtil;

import java.util.List;

public class BackgroundSelectAdapter extends BaseViewAdapter<History> {

    private Activity mContext;
    private SparseArray<CheckBox> mSelectedArr;
    private UserWorkingBean mJob;
    private UserEducationBean mEdu;
    /**
     * Becomes true once any work row is bound and is not reset afterwards.
     */
    private boolean hasJob;
    private int mTitlePosition = 0;

    public BackgroundSelectAdapter(Activity context, List<History> list) {
        super(context, list);
        this.mContext = context;
        mSelectedArr = new SparseArray<CheckBox>();
    }

    @Override
    public View getConvertView(ViewGroup parent) {
        View mView = View.inflate(mContext, R.layout.double_content_select_item, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tagTitle = mView.findViewById(R.id.tag_title_v);
        viewHolder.titleText = (TextView) mView.findViewById(R.id.title_tv);
        viewHolder.contentText = (TextView) mView.findViewById(R.id.content_tv);
        viewHolder.selectedCb = (CheckBox) mView.findViewById(R.id.selected_cb);
        mView.setTag(viewHolder);
        return mView;
    }

    @Override
    public void showByTag(Object object, int position, View view) {
        ViewHolder viewHolder = (ViewHolder) object;
        History history = getItem(position);
        if (history instanceof UserWorkingBean) {
            mJob = (UserWorkingBean) history;

            viewHolder.tagTitle.setVisibility(View.GONE);
            viewHolder.titleText.setText(mJob.getCompany());
            viewHolder.contentText.setText(BackgroudUtil.formatPosition(mJob.getPosition()));

            viewHolder.selectedCb.setChecked(mJob.getSelected() == 1);
            hasJob = true;
        } else if (history instanceof UserEducationBean) {
            // Records the first education position bound after a work row, and keeps it once it is
            // nonzero. For example, work at 0 and 1 with education from 2 gives 2.
            if (mTitlePosition == 0 && hasJob) mTitlePosition = position;
            viewHolder.tagTitle.setVisibility(View.GONE);
            mEdu = (UserEducationBean) history;
            viewHolder.titleText.setText(mEdu.getInstitution());
            viewHolder.contentText.setText(BackgroudUtil.getDegreeContent(mContext, mEdu.getDegree()));

            viewHolder.selectedCb.setChecked(mEdu.getSelected() == 1);
        } else {
            mJob = null;
            mEdu = null;
        }
        mSelectedArr.put(position, viewHolder.selectedCb);
    }

    class ViewHolder {
        View tagTitle;
        CheckBox selectedCb;
        TextView titleText;
        TextView contentText;
    }

    /**
     * Looks up each box with get(i), that is, by a key equal to the loop index, and checks only
     * the key equal to selectedPosition; the adapter is then told to rebind.
     */
    public void setItemSelected(int selectedPosition) {
        for (int i = 0; i < mSelectedArr.size(); i++) {
            mSelectedArr.get(i).setChecked(i == selectedPosition);
        }
        notifyDataSetChanged();
    }

    /**
     * Any History other than work or education gives an empty string; position must lie within the
     * list.
     */
    public String getSelectedItemId(int position) {
        History history = getList().get(position);
        return (history instanceof UserWorkingBean) ? ((UserWorkingBean) getList().get(position)).getId() :
                (history instanceof UserEducationBean) ? ((UserEducationBean) getList().get(position)).getId() : "";
    }
}
