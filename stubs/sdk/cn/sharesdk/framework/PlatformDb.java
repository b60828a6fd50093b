// Stand-in for ShareSDK's PlatformDb: the signed-in user's data, empty since no authorization succeeds here.
package cn.sharesdk.framework;

public class PlatformDb {

	public String getUserId() {
		return null;
	}

	public String getUserName() {
		return null;
	}

	public String getUserIcon() {
		return null;
	}

	public String getToken() {
		return null;
	}
}
