package com.jallazo.womikeno.aphone.utils;

/**
 * Server addresses and request constants. Every address derives from BASE_URL, which a run sets
 * with -Dkeno.server=http://host:port/ (default: this machine).
 */
public class AppConstants {

	public static final String BASE_URL = System.getProperty("keno.server", "http://localhost:8086/");

	public static final String REGISTER_URL = BASE_URL + "v1/users.json";
	public static final String REFRESH_TOKEN_URL = BASE_URL + "oauth/token.json";
	// Joined as GET_USER_INFO + token + ".json?"
	public static final String GET_USER_INFO = BASE_URL + "v1/me/";
	// Joined as ASSIGN_DEVICE + token + "/devices.json"
	public static final String ASSIGN_DEVICE = BASE_URL + "v1/users/";
	public static final String PN_NOTIFICATIONID_SEND = BASE_URL + "v1/notifications.json?";
	public static final String TERMS_AND_CONDIIONS_URL = BASE_URL + "terms";
	public static final String PRIVACY_POLICY_URL = BASE_URL + "privacy";
	public static final String MY_ACCOUNT_URL = BASE_URL + "account?access_token=";

	public static final String USER_AGENT_INTERNAL = " KenoAndroid/";
	public static final String DEVICE_TYPE = "android";
}
