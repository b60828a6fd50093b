package com.cloud.addressbook.modle.bean;

/**
 * 拨号盘搜索结果：联系人加上匹配方式和匹配到的关键字
 */
public class Contacts4Search extends ContactListBean {

	private static final long serialVersionUID = 1L;

	public enum SearchByType {
		SearchByNull, SearchByName, SearchByPhoneNumber
	}

	/**
	 * Starts as SearchByNull until a name or number match sets it.
	 */
	private SearchByType searchByType = SearchByType.SearchByNull;
	private StringBuffer matchKeywords = new StringBuffer();

	public SearchByType getSearchByType() {
		return searchByType;
	}

	public void setSearchByType(SearchByType searchByType) {
		this.searchByType = searchByType;
	}

	/**
	 * Returns the live buffer, and there is no setter, so callers append keywords to it in place.
	 */
	public StringBuffer getMatchKeywords() {
		return matchKeywords;
	}
}
