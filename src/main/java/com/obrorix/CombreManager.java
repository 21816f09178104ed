/*
 * Lazily created singleton that forwards to CommercialBreakSDKUtils: it fills the app key
 * placeholder in strings, returns the in-house ad URL and delegates error checks.
 */
package com.obrorix;

public class CombreManager
{
	private static CombreManager sCombreManager;

	public static CombreManager sharedManager()
	{
		if(sCombreManager == null)
			sCombreManager = new CombreManager();
		return sCombreManager;
	}

	public String replaceAPIKey(String strKey)
	{
		strKey = strKey.replace("%%AppKey%%", CommercialBreakSDKUtils.getAPIKey(CommercialBreakSDKActivity.m_activity));
		return strKey;
	}

	public String getInHouseAdUrl(){
		return CommercialBreakSDKUtils.kInHouseAd_API_URL;
	}

	public void checkForCommonError(String responseStr)
	{
		CommercialBreakSDKUtils.checkForCommonError(responseStr);
	}
}
