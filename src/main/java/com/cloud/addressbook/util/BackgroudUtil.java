/*
 * Builds the profile's default background text from the user's selected education or work record,
 * preferring education over work. Each getter loads the first row marked selected='1' and caches
 * it in mDefaultEdu or mDefaultJob. After that, getDefaultBackground and getDefaultIdentity answer
 * from the cache without querying. getDefaultHistoryInfo always queries again and refreshes
 * whichever cache it finds. Static helpers map degree codes to names, shorten position paths and
 * check for duplicate records.
 */
package com.cloud.addressbook.util;

import android.content.Context;
import android.text.TextUtils;

import com.cloud.addressbook.R;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.bean.UserEducationBean;
import com.cloud.addressbook.modle.bean.UserWorkingBean;

import java.util.LinkedHashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 关于背景的工具类
 */
public class BackgroudUtil {
	//个人资料的历史信息格式-旧的
	public static final String SPLIT_MARK_OLD="/";
	//个人资料的历史信息格式-新的
	public static final String SPLIT_MARK_NEW=">";
		
	public static final String SPLIT_MARK_NEW_WITHSPACE=" > ";
	//默认教育背景
	private UserEducationBean mDefaultEdu;
	//默认工作经历
	private UserWorkingBean mDefaultJob;
	/**
	 * Reused across calls and cleared on each getDefaultHistoryInfo call, so a map returned
	 * earlier changes with the next call; insertion order gives the row order.
	 */
	private LinkedHashMap<String, String> mInfoMap=new LinkedHashMap<String, String>();
	/**
	 * 获取默认的历史背景信息
	 * @param context
	 * @return
	 */
	public String getDefaultBackground(Context context,FinalDb fd) {
		String mDefaultBackgroud="";
		FinalDb db=null;
		// Passing a FinalDb reuses the caller's handle; null falls back to the shared DBHelper
		// database.
		if(fd==null){
			db=getDatabase(context);
		}else {
			db=fd;
		}
		if(mDefaultEdu!=null){
			// A cached education gives its institution here, as a freshly loaded one does below.
			mDefaultBackgroud=mDefaultEdu.getInstitution();
		}else if(mDefaultJob != null){
			mDefaultBackgroud=mDefaultJob.getCompany();
		}else {
			// Only the first selected row is used; with none in either table the result stays the
			// empty string.
			List<UserEducationBean> list= db.findAllByWhere(UserEducationBean.class,
					"selected='1'");
			if(list != null && !list.isEmpty()){
				mDefaultEdu = list.get(0);
				mDefaultBackgroud=mDefaultEdu.getInstitution();
			}else {
				List<UserWorkingBean> listjob= db.findAllByWhere(UserWorkingBean.class,
						"selected='1'");
				if(listjob != null && !listjob.isEmpty()){
					mDefaultJob = listjob.get(0);
					mDefaultBackgroud=mDefaultJob.getCompany();
				}
			}
		}
		return mDefaultBackgroud;
	}
	/**
	 * 检测是否已存在相同的教育经历
	 * @param edu 教育经历
	 * @return true 存在
	 */
	public static boolean isEducationDuplicate(UserEducationBean edu,Context context,FinalDb fd){
		FinalDb db=null;
		if(fd==null){
			db=DBHelper.getInstance(context).getFinalDb();
		}else {
			db=fd;
		}
		List<UserEducationBean> list=db.findAll(UserEducationBean.class);
		boolean duplicate=false;
		// A null edu or an empty table gives false without comparing; matching relies on the
		// bean's equals.
		if(edu!=null&&!list.isEmpty()){
			for(UserEducationBean item : list){
				if(item.equals(edu)){
					duplicate=true;
					break;
				}
			}
		}
		return duplicate;
	}
	/**
	 * 检测是否已存在相同的工作经历
	 * @param job 工作经历
	 * @return true 存在
	 */
	public static boolean isJobDuplicate(UserWorkingBean job,Context context,FinalDb fd){
		FinalDb db=null;
		if(fd==null){
			db=DBHelper.getInstance(context).getFinalDb();
		}else {
			db=fd;
		}
		List<UserWorkingBean> list=db.findAll(UserWorkingBean.class);
		boolean duplicate=false;
		// An empty table returns false; a null job is still compared through each item's equals.
		if(list!=null&&!list.isEmpty()){
			for(UserWorkingBean item : list){
				if(item.equals(job)){
					duplicate=true;
					break;
				}
			}
		}
		return duplicate;
	}
	/**
	 * 获取默认的历史身份信息
	 * @param context
	 * @return
	 */
	public String getDefaultIdentity(Context context,FinalDb fd) {
		String mDefaultIdentity="";
		FinalDb db=null;
		if(fd==null){
			db=getDatabase(context);
		}else {
			db=fd;
		}
		// Answers from the caches that getDefaultBackground and getDefaultHistoryInfo also fill.
		// Which cache is set decides between education and work data.
		if(mDefaultEdu!=null){
			mDefaultIdentity=mDefaultEdu.getProfession();
		}else if(mDefaultJob != null){
			mDefaultIdentity=mDefaultJob.getCompany();
		}else {
			List<UserEducationBean> list= db.findAllByWhere(UserEducationBean.class,
					"selected='1'");
			if(list != null && !list.isEmpty()){
				mDefaultEdu = list.get(0);
				// On a fresh load the identity is the degree name, for example degree code 2 gives
				// the second entry of R.array.degree.
				mDefaultIdentity=getDegreeContent(context,mDefaultEdu.getDegree());
			}else {
				List<UserWorkingBean> listjob= db.findAllByWhere(UserWorkingBean.class,
						"selected='1'");
				if(listjob != null && !listjob.isEmpty()){
					mDefaultJob = listjob.get(0);
					mDefaultIdentity=mDefaultJob.getCompany();
				}
			}
		}
		return mDefaultIdentity;
	}
	private FinalDb getDatabase(Context context) {
		FinalDb fd = DBHelper.getInstance(context)
				.getFinalDb();
		return fd;
	}
	/**
	 * 获取默认的背景信息
	 * @param context
	 * @return
	 */
	public  LinkedHashMap<String, String> getDefaultHistoryInfo(Context context) {
		// The cache for whichever record type is not found keeps any earlier value, because only
		// the found type is reassigned below.
		if(mInfoMap!=null){
			mInfoMap.clear();
		}
		FinalDb fd=getDatabase(context);
		List<UserEducationBean> list= fd.findAllByWhere(UserEducationBean.class,
				"selected='1'");
		if(list != null && !list.isEmpty()){
			mDefaultEdu = list.get(0);
			mInfoMap.put(context.getString(R.string.educational_background), getDegreeContent(context, mDefaultEdu.getDegree()));
			mInfoMap.put(context.getString(R.string.school), mDefaultEdu.getInstitution());
			mInfoMap.put(context.getString(R.string.education_info), "");
		}else{
			List<UserWorkingBean> listjob= fd.findAllByWhere(UserWorkingBean.class,
					"selected='1'");
			if(listjob != null && !listjob.isEmpty()){
				mDefaultJob = listjob.get(0);
				mInfoMap.put(context.getString(R.string.mine_position), formatPosition(mDefaultJob.getPosition()));
				mInfoMap.put(context.getString(R.string.mine_company), mDefaultJob.getCompany());
				mInfoMap.put(context.getString(R.string.position_info), "");
			}else{
				//赋初值
				mInfoMap.put(context.getString(R.string.hisotry_identity), "");
				// With no selected record, the history-background row appears only when a
				// completion score is stored. A score under 50, for example 30, adds the
				// incomplete-profile note. A score of 50 or more adds the default hint. The stored
				// score must parse as an integer.
				String infoScore = SharedPrefrenceUtil.getInstance().getString("user_info_completion_degree");
				if(!TextUtils.isEmpty(infoScore)){
					if(Integer.parseInt(infoScore)<50){
						mInfoMap.put(context.getString(R.string.hisotry_background),
								context.getString(R.string.uncompletion_user_info_note));
					}else{
						mInfoMap.put(context.getString(R.string.hisotry_background), 
								context.getString(R.string.default_history_hint));
					}
				}
			}
		}
		return mInfoMap;
	}
	/**
	 * 是否存在默认的历史背景信息
	 * @return
	 */
	public static boolean hasDefault() {
		// Reads a stored flag only; the database is not checked here.
		return SharedPrefrenceUtil.getInstance().getBoolean("user_has_default_bk_info");
	}
	/**
	 * 根据学历代码提取内容
	 * @param context
	 * @param degreeCode
	 * @return
	 */
	public static String getDegreeContent(Context context, int degreeCode){
		String degree="";
		// Codes are one-based, so code 1 reads index 0. Zero or a negative code gives the empty
		// string.
		if(degreeCode>0){
			degree=context.getResources().getStringArray(R.array.degree)[degreeCode-1];
		}
		return degree;
	}
	/**
	 * 根据学历名称获取学历代码
	 * @param context
	 * @param degreeName 学历值
	 * @return
	 */
	public static int getDegreeCode(Context context, String degreeName){
		int degree=-1;
		String[] dgValues= context.getResources().getStringArray(R.array.degree);
		// The inverse of getDegreeContent: a name matching the first array entry gives 1, and a
		// name matching none gives -1.
		for(int i=0;i<dgValues.length;i++){
			if(degreeName.equals(dgValues[i])){
				degree=i+1;
				break;
			}
		}
		return degree;
	}
	/**
	 * 取职位路径的最后一级
	 * @param position
	 * @return
	 */
	public static String formatPosition(String position){
		// Null or empty input is returned unchanged.
		if(!TextUtils.isEmpty(position)){
			// The old '/' separator is tried first, then '>'. For example, "Tech / Java" becomes
			// "Java", and "Tech > Java" splits on '>' into "Tech " and " Java", which trims to
			// "Java".
			if(position.contains(SPLIT_MARK_OLD)){
				String[]jobs=position.split(SPLIT_MARK_OLD);
				position=jobs[jobs.length-1].trim();
			}else if(position.contains(SPLIT_MARK_NEW)){
				String[]jobs=position.split(SPLIT_MARK_NEW);
				position=jobs[jobs.length-1].trim();
			}else if(position.contains(SPLIT_MARK_NEW_WITHSPACE)){
				String[]jobs=position.split(SPLIT_MARK_NEW_WITHSPACE);
				position=jobs[jobs.length-1].trim();
			}
		}
		return position;
	}
}
