/*
 * Lists the server base addresses the app can use, each constant holding one address string read
 * through address().
 */
package com.cloud.addressbook.util.server;

public enum AppServers {
	OPERATION_DEV_SERVER("http://203.0.113.10"),
			OPERATION_FORMAL_SERVER("http://203.0.113.20"),
			CCLOUD_DEV_SERVER(Protocol.HTTP+"203.0.113.11:8080"),
			CCLOUD_DEV_SERVER_S(Protocol.HTTPS+"203.0.113.11:8443"),
			CCLOUD_FORMAL_SERVER(Protocol.HTTP+"203.0.113.21:8080"),
			CCLOUD_FORMAL_SERVER_S(Protocol.HTTPS+"203.0.113.20:8443"),
			CCLOUD_FORMAL_RES_SERVER(Protocol.HTTP+"static.res.example"),
			/**
			 * Built from CCLOUD_FORMAL_RES_SERVER, which must stay declared earlier so its address
			 * is already set here; the value ends in resid= so a resource id can be appended.
			 */
			CCLOUD_RESOUCE_SERVER(CCLOUD_FORMAL_RES_SERVER.address() +"/resweb/res/get?resid=");

    public String address() {
        return address;
    }

    private String address;

    AppServers(String address) {
        this.address = address;
    }

  /**
   * Scheme prefixes joined to the host:port strings above.
   */
  public interface Protocol {
        String HTTP = "http://";
        String HTTPS = "https://";
    }
}
