/*
 * Shows other people's shared values for a contact's name, gender, company, position and
 * education, and lets the user adopt one of them as the contact's own value. On creation, the
 * contact's id is posted to the share-info service, and the reply fills one row per field with up
 * to two candidates and how many people gave each. When the user confirms a candidate,
 * uploadChange posts the edit and remembers the chosen value in fields. The edit callback reads
 * those fields, applies them to the contact beans, and saves the result locally. The possibly
 * updated beans go back to the caller when the user leaves through the title's left button or the
 * back key.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.async.parser.SyncShareInfoParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.ShareInfoBean;
import com.cloud.addressbook.util.BackgroudUtil;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The TYPE_ constants below do two jobs: they pick which row setItemData fills, and they are the
 * request tag that the edit callback switches on.
 */
public class OtherRemarksActivity extends BaseTitleActivity {
	protected static final String TAG = OtherRemarksActivity.class.getSimpleName();
	protected static final int TYPE_NAME = 1;
	protected static final int TYPE_GENDER = 2;
	protected static final int TYPE_COMPANY = 3;
	protected static final int TYPE_POSITION = 4;
	protected static final int TYPE_EDUCATION = 5;
	
	private LinearLayout mNameLayout;
	private LinearLayout mGenderLayout;
	private LinearLayout mCompanyLayout;
	private LinearLayout mPositionLayout;
	private LinearLayout mEducationLayout;
	
	private ScrollView mContentLayout;
	
	/**
	 * Shared scratch value that setItemData overwrites on each call. The dialogs later read the
	 * title from the row's TextView instead.
	 */
	private String mTitleStr = null;
	private ContactBean mContactBean; 
	private ContactListBean mContactListBean;
	private CommEffectUtil mEffectUtil;
	private CommonParser mCommParser;
	private SyncShareInfoParser mShareInfoParser;
	/**
	 * Set by uploadChange before its request and read by the edit callback. If a second edit
	 * starts before the first returns, the callback applies the later value.
	 */
	private String mModifyValue;
	/**
	 * Degree of the chosen candidate. Only the education branch of the edit callback uses it.
	 */
	private int mModifyDegree;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.other_remark_layout);
		
	}

	@Override
	protected void leftButtonClick() {
		setReturnData();
	}
	
	/**
	 * Puts both beans, with any edits already applied, under the same keys initView read them
	 * from. The list bean may be null if the caller never sent it.
	 */
	private void setReturnData(){
		Intent intent = new Intent();
		intent.putExtra("entity_key", mContactBean);
		intent.putExtra("entity_sec_key", mContactListBean);
	    setResult(RESULT_OK,intent);
	}

	@Override
	protected void rightButtonClick() {
		
	}

	@Override
	protected void initView() {
		mEffectUtil = new CommEffectUtil(findViewById(R.id.nodata_layout));
		setBaseTitle(getString(R.string.view_other_remark));
		
		mNameLayout = (LinearLayout) findViewById(R.id.name_item);
		mGenderLayout = (LinearLayout) findViewById(R.id.gender_item);
		mCompanyLayout = (LinearLayout) findViewById(R.id.company_item);
		mPositionLayout = (LinearLayout) findViewById(R.id.position_item);
		mEducationLayout = (LinearLayout) findViewById(R.id.education_item);
		mContentLayout = (ScrollView) findViewById(R.id.sv_content_layout);
		
		// Without the contact bean there is no id to query, so the screen shows the empty page and
		// none of the parsers or listeners are created.
		Intent intent = getIntent();
		if (intent.hasExtra("entity_key")) {
			mContactBean = (ContactBean) intent.getSerializableExtra("entity_key");
			if(intent.hasExtra("entity_sec_key")){
				mContactListBean = (ContactListBean) intent.getSerializableExtra("entity_sec_key");
			}
			
			mCommParser = new CommonParser(getActivity());
			mShareInfoParser = new SyncShareInfoParser(getActivity());
			// Listeners must be attached before the request goes out, so the reply is handled by
			// the callbacks set up here.
			bindListener();
			syncShareInfo();
		} else{
			mEffectUtil.showNoDataPageWithMsg(R.string.common_no_content);
			mContentLayout.setVisibility(View.GONE);
		}
		
	}
	
	private void bindListener() {
		mCommParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {
			
			@Override
			public void onAsyncEnd(String result, Object[] results, int tag) {
				// Runs when the edit request succeeds. The tag is the one uploadChange set, and
				// the value comes from mModifyValue and mModifyDegree rather than from the
				// response.
				mContentLayout.setVisibility(View.VISIBLE);
				switch (tag) {
				case TYPE_NAME:
					if (mContactListBean != null) mContactListBean.setName(mModifyValue);
					mContactBean.setUsername(mModifyValue);
					break;
				case TYPE_GENDER:
					// The gender value is the candidate's name, parsed as an integer. A
					// non-numeric value throws NumberFormatException here.
					if (mContactListBean != null) mContactListBean.setSex(Integer.valueOf(mModifyValue));
					mContactBean.setSex(Integer.valueOf(mModifyValue));
					break;
				case TYPE_COMPANY:
					if (mContactListBean != null) mContactListBean.setCompany(mModifyValue);
					mContactBean.setCompany(mModifyValue);
					break;
				case TYPE_POSITION:
					if (mContactListBean != null) mContactListBean.setPosition(mModifyValue);
					mContactBean.setPosition(mModifyValue);
					break;
				// Education changes only the contact bean. The list bean has no counterpart for it
				// here.
				case TYPE_EDUCATION:
					mContactBean.setInstitution(mModifyValue);
					mContactBean.setDegree(mModifyDegree);
					break;
				default:
					break;
				}
				// The updated contact bean is written to the local database on every successful
				// edit, even for an unknown tag where nothing changed. The list bean is then
				// passed to ContactManager, but only if one was supplied.
				DBHelper.getInstance(getActivity()).getFinalDb().update(mContactBean);
				if (mContactListBean != null) ContactManager.getInstance().modifyContact(mContactListBean,getActivity());
				
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				mEffectUtil.showNoDataPageWithMsg(R.string.common_no_content);
				mContentLayout.setVisibility(View.GONE);
			}
		});
		mShareInfoParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<ArrayList<ShareInfoBean>, Object>() {
			
			@Override
			public void onAsyncEnd(ArrayList<ShareInfoBean> result, Object[] results, int tag) {
				// A null results array means the query produced nothing usable, so the empty page
				// is shown. Otherwise the array is read positionally and must have at least five
				// slots: 0 name, 1 gender, 2 company, 3 position, 4 education. A null slot hides
				// that field's row.
				if(results==null){
					mEffectUtil.showNoDataPageWithMsg(R.string.common_no_content);
					mContentLayout.setVisibility(View.GONE);
				}else{
					mContentLayout.setVisibility(View.VISIBLE);
					if (results[0] != null) {
						ArrayList<ShareInfoBean> nameList = (ArrayList<ShareInfoBean>) results[0];
						setItemData(nameList, TYPE_NAME,mContactBean.getUsername());
					} else {
						mNameLayout.setVisibility(View.GONE);
					}
					if (results[1] != null) {
						ArrayList<ShareInfoBean> genderList = (ArrayList<ShareInfoBean>) results[1];
						// The contact's own value is turned into the same display text that
						// formatContent gives gender candidates, so the two can be compared as
						// strings. For example, sex 1 and a candidate named "1" both become
						// R.string.men.
						setItemData(genderList, TYPE_GENDER, getString(mContactBean.getSex()==1?R.string.men:R.string.women));
					} else {
						mGenderLayout.setVisibility(View.GONE);
					}
					if (results[2] != null) {
						ArrayList<ShareInfoBean> companyList = (ArrayList<ShareInfoBean>) results[2];
						setItemData(companyList, TYPE_COMPANY,mContactBean.getCompany());
					} else {
						mCompanyLayout.setVisibility(View.GONE);
					}
					if (results[3] != null) {
						ArrayList<ShareInfoBean> positionList = (ArrayList<ShareInfoBean>) results[3];
						setItemData(positionList, TYPE_POSITION, mContactBean.getPosition());
					} else {
						mPositionLayout.setVisibility(View.GONE);
					}
					if (results[4] != null) {
						ArrayList<ShareInfoBean> educationList = (ArrayList<ShareInfoBean>) results[4];
						setItemData(educationList, TYPE_EDUCATION, mContactBean.getInstitution());
					} else {
						mEducationLayout.setVisibility(View.GONE);
					}
				}
			}
			
			private ArrayList<ShareInfoBean> initMockInstitutionList() {
				ArrayList<ShareInfoBean> list = new ArrayList<ShareInfoBean>();
				ShareInfoBean bean1 = new ShareInfoBean("北京大学", 5, 2);
				ShareInfoBean bean2 = new ShareInfoBean("清华大学", 2, 3);
				list.add(bean1);
				list.add(bean2);
				return list;
			}
			
			private ArrayList<ShareInfoBean> initMockCompanyList() {
				ArrayList<ShareInfoBean> list = new ArrayList<ShareInfoBean>();
				ShareInfoBean bean1 = new ShareInfoBean("乐动卓越", 5, 0);
				ShareInfoBean bean2 = new ShareInfoBean("奇虎3660", 2, 0);
				list.add(bean1);
				list.add(bean2);
				return list;
			}
			
			private ArrayList<ShareInfoBean> initMockPositionList() {
				ArrayList<ShareInfoBean> list = new ArrayList<ShareInfoBean>();
				ShareInfoBean bean1 = new ShareInfoBean("程序员", 5, 0);
				ShareInfoBean bean2 = new ShareInfoBean("工程师", 2, 0);
				list.add(bean1);
				list.add(bean2);
				return list;
			}
			
			private ArrayList<ShareInfoBean> initGenderList() {
				ArrayList<ShareInfoBean> list = new ArrayList<ShareInfoBean>();
				ShareInfoBean bean1 = new ShareInfoBean("男", 5, 0);
				ShareInfoBean bean2 = new ShareInfoBean("女", 2, 0);
				list.add(bean1);
				list.add(bean2);
				return list;
			}
			
			private ArrayList<ShareInfoBean> initNameList() {
				ArrayList<ShareInfoBean> list = new ArrayList<ShareInfoBean>();
				ShareInfoBean bean1 = new ShareInfoBean("张三", 5, 0);
				ShareInfoBean bean2 = new ShareInfoBean("张三三", 2, 0);
				list.add(bean1);
				list.add(bean2);
				return list;
			}
			
			// Fills one field's row. The list must hold at least one candidate, because
			// list.get(0) is read without a check. Index 0 goes to the top line and index 1 to the
			// bottom line, and a third or later entry is never shown. sourceStr is the contact's
			// current value, used to pre-check the matching radio button.
			private void setItemData(final ArrayList<ShareInfoBean> list,
					final int type, final String sourceStr) {
				// The type picks the row layout. An unknown type leaves holder null, and the first
				// findViewById call would then fail.
				LinearLayout holder = null;
				switch (type) {
				case TYPE_NAME:
					holder = mNameLayout;
					mTitleStr = getString(R.string.name); 
					break;
				case TYPE_GENDER:
					holder = mGenderLayout;
					mTitleStr = getString(R.string.mine_user_sex); 
					break;
				case TYPE_COMPANY:
					holder = mCompanyLayout;
					mTitleStr = getString(R.string.mine_company); 
					break;
				case TYPE_POSITION:
					holder = mPositionLayout;
					mTitleStr = getString(R.string.mine_position); 
					break;
				case TYPE_EDUCATION:
					holder = mEducationLayout;
					mTitleStr = getString(R.string.education_history); 
					break;
				default:
					break;
				}
				final TextView titleText =(TextView)holder.findViewById(R.id.remark_name_tv);
				titleText.setText(mTitleStr);
				
				((TextView) holder.findViewById(R.id.top_name_tv))
						.setText(formatContent(list.get(0), type));
				((TextView) holder.findViewById(R.id.top_remark_num_tv))
						.setText(String.format(
								getString(R.string.from_people_amount),
								String.valueOf(list.get(0).getCount())));
				final RelativeLayout topLayout = (RelativeLayout) holder.findViewById(R.id.sub_top_holder);
				final RelativeLayout bottomLayout = (RelativeLayout) holder.findViewById(R.id.sub_bottom_holder);
				final RadioButton topRadio =(RadioButton)holder.findViewById(R.id.top_select_rb);
				final RadioButton bottomRadio =(RadioButton)holder.findViewById(R.id.bottom_select_rb);
					// Any size other than 1 is treated as having a second candidate. With exactly
					// one, the divider and the bottom line are hidden.
					if(list.size()!=1){
						((TextView) holder.findViewById(R.id.bottom_name_tv))
								.setText(formatContent(list.get(1), type)); 
						((TextView) holder.findViewById(R.id.bottom_remark_num_tv))
								.setText(String.format(getString(R.string.from_people_amount),
																String.valueOf(list.get(1).getCount()))); 
						holder.findViewById(R.id.divider_v).setVisibility(View.VISIBLE);
					}else{
						holder.findViewById(R.id.divider_v).setVisibility(View.GONE);
						bottomLayout.setVisibility(View.GONE);
					}
				// Clicking the top line asks for confirmation only if its radio button is not
				// already checked. Re-selecting the current choice does nothing.
				topLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(!topRadio.isChecked()){
							showNotifyAlert();
						}
					}

					private void showNotifyAlert() {
						NotifyDialog dialog = new NotifyDialog(getActivity());
						dialog.setDialogContent(String.format(
								getString(R.string.modify_remark_alert),
								titleText.getText()));
						dialog.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {

							@Override
							public void onRightDialogButtonClick() {
								topRadio.setChecked(true);
								bottomRadio.setChecked(false);
								// The radio buttons are switched before the upload result is
								// known, so they stay switched even if the edit request fails.
								uploadChange(type,list.get(0));
							}

							@Override
							public void onLeftDialogButtonClick() {
							}
						});
								dialog.show();
					}
				});
				bottomLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(!bottomRadio.isChecked()){
							showNotifyAlert();
						}
					}

					private void showNotifyAlert() {
						NotifyDialog dialog = new NotifyDialog(getActivity());
						dialog.setDialogContent(String.format(
								getString(R.string.modify_remark_alert),
								titleText.getText()));
						dialog.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {

							@Override
							public void onRightDialogButtonClick() {
								topRadio.setChecked(false);
								bottomRadio.setChecked(true);
								// Same as the top line, but adopts the second candidate.
								uploadChange(type,list.get(1));
							}

							@Override
							public void onLeftDialogButtonClick() {

							}
						});
								dialog.show();
					}
				});

				// With no current value, neither radio button is pre-checked.
				if(TextUtils.isEmpty(sourceStr)){
					LogUtil.showI("待对比文字为空");
				}else{
					if(isContentEqual(list.get(0),type,sourceStr)){
						topRadio.setChecked(true);
						bottomRadio.setChecked(false);
					}
					// The bottom check runs after the top one. If both candidates match the
					// current value, the bottom one ends up checked.
					if(list.size()!=1){
						if(isContentEqual(list.get(1),type,sourceStr)){
							topRadio.setChecked(false);
							bottomRadio.setChecked(true);
						}
					}
				}
			}

			// Position and education compare the raw candidate name. Other types compare the
			// formatted display text, because sourceStr for gender is already the display string.
			private boolean isContentEqual(ShareInfoBean info, int type,String sourceStr) {
				boolean isEqual;
				switch (type) {
				case TYPE_POSITION:
					isEqual =sourceStr.equals(info.getName());//tag类型只要内容相同，即便等级不同的两个人，也会选中
					break;
				case TYPE_EDUCATION:
					isEqual =sourceStr.equals(info.getName());//tag类型只要内容相同，即便等级不同的两个人，也会选中
					break;
				default:
					isEqual =sourceStr.equals(formatContent(info,type));
					break;
				}
				return isEqual;
			}

			// Gives the text shown for a candidate. Gender names must be numeric: 1 maps to
			// R.string.men and any other number to R.string.women. Education combines degree and
			// institution through formatDegreeContent.
			private String formatContent(ShareInfoBean info, int type) {
				String result;
				switch (type) {
				case TYPE_POSITION:
					result = BackgroudUtil.formatPosition(info.getName());
					break;
				case TYPE_GENDER:
					result = getString(Integer.valueOf(info.getName())==1?R.string.men:R.string.women);
					break;
				case TYPE_EDUCATION:
					result =formatDegreeContent(info);
					break;
				default:
					result = info.getName();
					break;
				}
				return result;
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {

			}
		});
	}
	
	/**
	 * Builds "<degree text>-<name>", where the degree text comes from BackgroudUtil for the bean's
	 * degree. A null bean gives an empty string.
	 */
	protected String formatDegreeContent(ShareInfoBean shareInfoBean) {
		String result= "";
		if(shareInfoBean!=null){
			result += BackgroudUtil.getDegreeContent(getActivity(), shareInfoBean.getDegree()) + "-" + shareInfoBean.getName();
		}
		return result;
	}

	/**
	 * Sends only the contact id. The answer arrives in mShareInfoParser's listener, and any
	 * exception while building or posting the request is only printed.
	 */
	private void syncShareInfo() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("id", mContactBean.getId());
			getFinalHttp().postJson(Constants.ServiceURL.URL_SYNC_SHARE_INFO, obj, mShareInfoParser);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds a JSON edit holding the contact id plus the one field for the given type. Education
	 * also sends the degree, and an unknown type sends just the id. The candidate's name and
	 * degree are stored in fields first, because the edit callback receives only the tag.
	 */
	private void uploadChange(int type,ShareInfoBean infoBean) {
		JSONObject obj = new JSONObject();
		mModifyValue = infoBean.getName();
		mModifyDegree = infoBean.getDegree();
		try {
			switch (type) {
			case TYPE_NAME:
				obj.put("username", mModifyValue);
				break;
			case TYPE_GENDER:
				obj.put("sex", mModifyValue);
				break;
			case TYPE_COMPANY:
				obj.put("company", mModifyValue);
				break;
			case TYPE_POSITION:
				obj.put("position", mModifyValue);
				break;
			case TYPE_EDUCATION:
				obj.put("institution", mModifyValue);
				obj.put("degree", mModifyDegree);
				break;
			default:
				break;
			}

			obj.put("id", mContactBean.getId());
			// The tag lets the shared edit callback know which field this reply belongs to.
			mCommParser.setTag(type);
			getFinalHttp().postJson(Constants.ServiceURL.URL_EDIT_CONTACT_DETAIL, obj, mCommParser);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the beans and closes the screen, and returning true stops the
		// default back handling. Every other key goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setReturnData();
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports this page's start and end to the analytics agent, using TAG as the page name.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
}
