package com.cloud.addressbook.modle.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 我的教育经历；selected 为 1 表示默认显示
 */
public class UserEducationBean implements History, Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	private String id;
	@Expose
	private String institution;
	@Expose
	private String profession;
	@Expose
	private int degree;
	@Expose
	private long btime;
	@Expose
	private long etime;	// 0 表示至今
	@Expose
	private int selected;

	public UserEducationBean() {
	}

	/**
	 * id is left null; set it with setId once the entry has one.
	 */
	public UserEducationBean(String institution, long btime, long etime, String profession, int degree, int selected) {
		this.institution = institution;
		this.btime = btime;
		this.etime = etime;
		this.profession = profession;
		this.degree = degree;
		this.selected = selected;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInstitution() {
		return institution;
	}

	public String getProfession() {
		return profession;
	}

	public int getDegree() {
		return degree;
	}

	public long getBtime() {
		return btime;
	}

	public long getEtime() {
		return etime;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	/**
	 * 学校、专业、学历和起止时间都相同即为同一经历
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof UserEducationBean))
			return false;
		UserEducationBean e = (UserEducationBean) o;
		// id and selected are ignored, so the same entry with another id or selection state counts
		// as equal.
		return TextUtils.equals(institution, e.institution) && TextUtils.equals(profession, e.profession)
				&& degree == e.degree && btime == e.btime && etime == e.etime;
	}

	@Override
	public int hashCode() {
		// Uses only fields that equals compares, so equal entries hash alike. The cast keeps the
		// low 32 bits. Example: btime 1000, etime 0, degree 3 gives 1003.
		return (int) (btime ^ etime) + degree;
	}
}
