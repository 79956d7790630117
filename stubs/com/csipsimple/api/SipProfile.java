/*
 * Stand-in for the SIP account of the SIP stack the app is built on (that library is not served by
 * any registry). It holds only the fields that Client.provision sets.
 */
package com.csipsimple.api;

public class SipProfile {
	public long id;
	public String display_name;
	public String wizard;
	public String acc_id;
	public String reg_uri;
	public String realm;
	public String username;
	public String data;
	public String scheme;
	public int datatype;
	public int transport;
	public String[] proxies;
	public int contact_rewrite_method;
	public int reg_timeout;
}
