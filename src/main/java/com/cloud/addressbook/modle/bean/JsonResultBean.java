/*
 * Carries the common fields of a server JSON reply: error code, message, encoded value and result
 * string.
 */
package com.cloud.addressbook.modle.bean;

/**
 * 结果集基本框架
 *
 */
public class JsonResultBean {
	
	private String emsg;
	private int encoded;
	private String result;
	private int error;

	public String getEmsg() {
		return emsg;
	}

	public void setEmsg(String emsg) {
		this.emsg = emsg;
	}

	public int getEncoded() {
		return encoded;
	}

	public void setEncoded(int encoded) {
		this.encoded = encoded;
	}

	public int getError() {
		return error;
	}

	/**
	 * Treats only an error code of 0 as success; an unset error also counts, since an int defaults
	 * to 0.
	 */
	public boolean isSuccess() {
		return error == 0;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String sseet() {
		return "";
	}

	@Override
	public String toString() {
		return "JsonResultBean [result=" + result + ", error=" + error + "]";
	}

}
