// Stand-in for ShareSDK's PlatformDb: the signed-in user's data, filled only by an authorization that a test delivered.
package cn.sharesdk.framework;

public class PlatformDb {

	String userId, userName;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return null;
	}

	/**
	 * Always null in this stub, unlike ShareSDK, which returns the token stored after
	 * authorization.
	 */
	public String getToken() {
		return null;
	}
}
