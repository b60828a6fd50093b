/*
 * Builds and shows a birthday list grouped by how soon each birthday falls. A background load
 * merges cached contacts with birthday reminder entries. For each entry with a birthday it
 * computes days to the next birthday and an age, then sorts by days and inserts a header row
 * before each run of the same bucket. The callback hands this flat list to the adapter and
 * switches between the list and a no-data page. Contact changes only set a flag, and the list is
 * rebuilt on the next onResume.
 */
package com.cloud.addressbook.modle.contactscard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.interf.AdapterChangeInter;
import com.cloud.addressbook.base.interf.AsyncTaskInterface;
import com.cloud.addressbook.base.ui.BaseFragment;
import com.cloud.addressbook.im.manager.BirthRemindManager;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.adapter.BirthdayListAdapter;
import com.cloud.addressbook.modle.bean.BirthRemindBean;
import com.cloud.addressbook.modle.bean.BirthdaySwipeBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.lunarsolar.LunarSolarConverter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BirthdayListFragment extends BaseFragment implements
		ContactManager.DataChangeListener {
	protected static final String TAG = BirthdayListFragment.class
			.getSimpleName();
	private ListView mListView;
	private BirthdayListAdapter mBirthdayListAdapter;
	/**
	 * Set by onContactChanged and checked in onResume, so any number of contact changes while away
	 * cause a single reload when the page returns.
	 */
	private boolean isChange;
	/**
	 * Reused across loads: it is cleared and refilled at the start of each background build.
	 */
	private List<ContactListBean> mContactListBeans;
	private CommEffectUtil mEffectUtil;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView = (ListView) getActivity().findViewById(R.id.birthday_list);
		mBirthdayListAdapter = new BirthdayListAdapter(getActivity());
		// Any change reported by the adapter re-checks whether the list or the no-data page should
		// show.
		mBirthdayListAdapter
				.setAdapterChangeLinstener(new AdapterChangeInter() {

					@Override
					public void onChanged() {
						showDataPage();
					}
				});
		mListView.setAdapter(mBirthdayListAdapter);
		mContactListBeans = new ArrayList<ContactListBean>();
		isChange = false;
		// Paired with unRegisterDataChangedListener in onDestroy.
		ContactManager.getInstance().registerDataChangedListener(this);
		// Any touch on the list first closes every swiped-open row; returning false leaves the
		// event unconsumed, so scrolling and clicks still reach the list.
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				List<Integer> integers = mBirthdayListAdapter.getOpenItems();
				for (Integer iterable_element : integers) {
					mBirthdayListAdapter.closeItem(iterable_element);
				}
				return false;
			}
		});
		initDate();
	}

	private void initDate() {
		postRunable(0, new AsyncTaskInterface() {

			@Override
			public void threadCallBack(int tag, Object result) {
				// result is the value returned by runBackGround below, so this cast holds as long
				// as that method returns newSwipeBeans.
				mBirthdayListAdapter.setList((List<BirthdaySwipeBean>) result);
				mBirthdayListAdapter.notifyDataSetChanged();
				showDataPage();
			}

			@Override
			public Object runBackGround() {
				List<BirthdaySwipeBean> swipeBeans = new ArrayList<BirthdaySwipeBean>();
				mContactListBeans.clear();
				mContactListBeans.addAll(ContactManager.getInstance()
						.getAllContactFromCache(getActivity(), false));
				List<BirthRemindBean> birchRemindBeans = BirthRemindManager
						.getInstance().getBirthRemindList(getActivity());
				// Each reminder entry is wrapped in its own ContactListBean so it goes through the
				// same birthday handling as cached contacts.
				for (BirthRemindBean birthRemindBean : birchRemindBeans) {
					ContactListBean contactListBean = new ContactListBean();
					contactListBean.setBirthRemindBean(birthRemindBean);
					mContactListBeans.add(contactListBean);
				}
				for (ContactListBean contactListBean : mContactListBeans) {
					// Only entries with a non-empty birthday produce rows; the others are left out
					// of the list.
					if (!TextUtils.isEmpty(contactListBean.getBirthday())) {
						boolean[] bs = CheckUtil.checkMask(contactListBean
								.getBirthflag());
						Date birthday = LunarSolarConverter
								.currentBirthday(
										contactListBean.getBirthday(),
										contactListBean.getBirthflag());
						// When the second flag from checkMask of the birth flag is set, the age is
						// stored as -1 instead of being computed from the birthday.
						if (!bs[1]) {
							contactListBean
									.setAge(LunarSolarConverter
											.currentAge(LunarSolarConverter
													.birthday(contactListBean
															.getBirthday(),
															contactListBean
																	.getBirthflag())));
						} else {
							contactListBean.setAge(-1);
						}
						BirthdaySwipeBean birthdaySwipeBean = new BirthdaySwipeBean();
						birthdaySwipeBean.setContact(true);
						// Days until the next occurrence; this value drives both the sort order
						// and the bucket.
						int day = LunarSolarConverter.betweenDay(birthday);
						contactListBean.setLastBirthday(day);
						birthdaySwipeBean
								.setDayType(getDayType(contactListBean));
						birthdaySwipeBean.setContactListBean(contactListBean);
						swipeBeans.add(birthdaySwipeBean);
					}
				}
				// Sorting must come before grouping: the loop below adds a header whenever the
				// bucket differs from the previous row, so unsorted input would repeat headers.
				sortBirthday(swipeBeans);
				List<BirthdaySwipeBean> newSwipeBeans = new ArrayList<BirthdaySwipeBean>();
				int index = 0;
				int dayType = 0;
				// Example: sorted days 0, 3, 3, 40 give header 1, row, header 2, row, row, header
				// 3, row.
				for (BirthdaySwipeBean birthdaySwipeBean : swipeBeans) {
					if (index == 0) {
						BirthdaySwipeBean itemBirthdaySwipeBean = new BirthdaySwipeBean();
						itemBirthdaySwipeBean.setContact(false);
						dayType = birthdaySwipeBean.getDayType();
						itemBirthdaySwipeBean
								.setBirthdayText(showBelongItem(dayType));
						itemBirthdaySwipeBean.setDayType(dayType);
						newSwipeBeans.add(itemBirthdaySwipeBean);
					} else {
						int cDaytype = birthdaySwipeBean.getDayType();
						if (cDaytype != dayType) {
							BirthdaySwipeBean itemBirthdaySwipeBean = new BirthdaySwipeBean();
							itemBirthdaySwipeBean.setContact(false);
							dayType = birthdaySwipeBean.getDayType();
							itemBirthdaySwipeBean.setDayType(cDaytype);
							dayType = cDaytype;
							itemBirthdaySwipeBean
									.setBirthdayText(showBelongItem(dayType));
							newSwipeBeans.add(itemBirthdaySwipeBean);
						}
					}
					newSwipeBeans.add(birthdaySwipeBean);
					index++;
				}
				return newSwipeBeans;
			}
		});
	}

	/**
	 * Maps buckets 1 to 4 to their header labels; any other value returns null.
	 */
	private String showBelongItem(int type) {
		String typeContent = null;
		switch (type) {
		case 1:
			typeContent = "当天生日";
			break;
		case 2:
			typeContent = "七天内生日";
			break;
		case 3:
			typeContent = "三个月生日";
			break;
		case 4:
			typeContent = "剩余所有";
			break;

		default:
			break;
		}
		return typeContent;
	}

	/**
	 * Buckets by days to the next birthday: 0 gives 1, 1 to 7 gives 2 (7 is still 2), 8 to 90
	 * gives 3, and above 90 gives 4.
	 */
	private int getDayType(ContactListBean contactListBean) {
		return contactListBean.getLastBirthday() == 0 ? 1 : contactListBean
				.getLastBirthday() <= 7 ? 2 : contactListBean
				.getLastBirthday() <= 90 ? 3 : 4;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ContactManager.getInstance().unRegisterDataChangedListener(this);
	}

	/**
	 * 根据生日排序
	 * 
	 * @param contactListBeans
	 */
	private void sortBirthday(List<BirthdaySwipeBean> contactListBeans) {
		Collections.sort(contactListBeans, new Comparator<BirthdaySwipeBean>() {
			@Override
			public int compare(BirthdaySwipeBean lhs, BirthdaySwipeBean rhs) {
				// Ascending by days until the next birthday, so today's birthdays come first.
				return Integer.valueOf(lhs.getContactListBean().getLastBirthday())
						.compareTo(
								Integer.valueOf(rhs.getContactListBean().getLastBirthday()));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		mBirthdayListAdapter.notifyDataSetChanged();
		// Reloads only if contacts changed while the page was away; the flag is cleared either
		// way.
		if (isChange) {
			initDate();
		}
		isChange = false;
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	private void showDataPage() {

		// mEffectUtil is created in onCreateView, which runs before onActivityCreated, so it
		// already exists by the time any load finishes.
		if (mBirthdayListAdapter == null || mBirthdayListAdapter.getCount() == 0) {
			mListView.setVisibility(View.GONE);
			mEffectUtil.showNoDataPageWithDiffImage(
					R.drawable.nodata_friend_birthday);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mEffectUtil.hideNoDataPage();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.birthday_remaind_layout,
				null);
		mEffectUtil = new CommEffectUtil(view.findViewById(R.id.nodata_layout));
		return view;
	}

	@Override
	public void onContactChanged(List<ContactListBean> contactList) {
		// Only marks the data stale; the rebuild waits for onResume.
		isChange = true;
	}
}
