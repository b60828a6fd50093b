/*
 * Backs the editable phone list on the duplicate-contact detail screen. Each row has a type label,
 * a usage line, an editable number and a delete icon. Typed text is written straight back into the
 * bound PhoneBean, so the adapter's list always holds the edited numbers. Tapping the type opens
 * PhoneTypeActivity with request code 50 and the row position. Delete removes the row unless it is
 * the last phone.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.modle.contactscard.PhoneTypeActivity;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.keyboardutil.PhoneUtil;

import java.util.List;

/**
 * @Description: 重复联系人详情列表的适配器
 */
public class MergeDuplicatePhoneAdapter extends BaseViewAdapter<PhoneBean> {

	public MergeDuplicatePhoneAdapter(Activity context) {
		super(context);
	}

	public MergeDuplicatePhoneAdapter(Activity context, List<PhoneBean> pList) {
		super(context, pList);
	}

	@Override
	public View getConvertView(ViewGroup parent) {
		View view = View.inflate(getActivity(),
				R.layout.merge_duplicate_detail_item, null);
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.type = (TextView) view.findViewById(R.id.phone_type_tv);
		viewHolder.frequency = (TextView) view.findViewById(R.id.frequency_tv);
		viewHolder.number = (EditText) view.findViewById(R.id.phone_number_et);
		// The watcher is attached once per inflated view, and it writes into whichever bean the
		// holder currently points to.
		viewHolder.number.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (viewHolder.bean != null) {
					viewHolder.bean.setPhone(s.toString());
				}
			}
		});
		viewHolder.delete = (ImageView) view.findViewById(R.id.delete_iv);
		viewHolder.holder = (RelativeLayout) view
				.findViewById(R.id.phone_holder_rl);

		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void showByTag(Object object, final int position, View view) {
		ViewHolder viewHolder = (ViewHolder) object;
		PhoneBean bean = getItem(position);
		viewHolder.type.setText(bean.getType());
		// Clearing the bean first keeps setText from writing this item's number into the bean a
		// recycled row was bound to before. The bean is attached again only after the text is in
		// place.
		viewHolder.bean = null;
		viewHolder.number.setText(bean.getPhone());
		viewHolder.bean = bean;
		viewHolder.frequency.setText(PhoneUtil.prepareNumActiveDataWithStyle(
				bean, getActivity()));
		// A single isEditable check enables or disables the whole row: holder, number, type and
		// delete all follow it.
		viewHolder.holder.setEnabled(PhoneUtil.isEditable(getItem(position)));
		viewHolder.number.setEnabled(PhoneUtil.isEditable(getItem(position)));
		viewHolder.type.setEnabled(PhoneUtil.isEditable(getItem(position)));
		viewHolder.delete.setEnabled(PhoneUtil.isEditable(getItem(position)));

		viewHolder.type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PhoneTypeActivity.class);
				// The position goes under "int_value_key" so the result for code 50 can be applied
				// to the right phone.
				intent.putExtra("int_value_key", position);
				getActivity().startActivityForResult(intent, 50);
			}
		});

		viewHolder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keeps at least one phone: with one item left it shows a toast and removes
				// nothing.
				if (getList().size() == 1) {
					ToastUtil.showMsg(mContext
							.getString(R.string.last_phone_alert));
				} else {
					removeItem(position);
					notifyDataSetChanged();
				}
			}
		});

	}

	class ViewHolder {
		RelativeLayout holder;
		ImageView delete;
		TextView type;
		EditText number;
		TextView frequency;
		PhoneBean bean;
	}
}
