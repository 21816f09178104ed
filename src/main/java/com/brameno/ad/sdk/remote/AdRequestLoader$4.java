package com.brameno.ad.sdk.remote;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.brameno.ad.sdk.util.AdLog;
import com.brameno.ad.sdk.util.DeviceUtils;

import java.io.IOException;

/**
 * Fills requestParams with the advertising id and opt-out flag; requestParams must already exist.
 * getAdvertisingIdInfo must not be called on the main thread.
 */
public final class AdRequestLoader$4 implements Runnable
{
	final AdRequestLoader	loader;

	public AdRequestLoader$4(AdRequestLoader adrequestloader)
	{
		loader = adrequestloader;
	}

	@Override
	public final void run()
	{
		AdvertisingIdClient.Info info = null;
		try
		{
			info = AdvertisingIdClient.getAdvertisingIdInfo(loader.context);
		}
		catch (IllegalStateException e)
		{
			AdLog.e("AdvertisingIdclient IllegalStateException");
		}
		catch (GooglePlayServicesRepairableException e)
		{
			AdLog.e("AdvertisingIdclient GooglePlayServicesRepairableException");
		}
		catch (IOException e)
		{
			AdLog.e("AdvertisingIdclient IOException");
		}
		catch (GooglePlayServicesNotAvailableException e)
		{
			AdLog.e("AdvertisingIdclient GooglePlayServicesNotAvailableException");
		}
		catch (Exception e)
		{
			AdLog.e("AdvertisingIdclient Exception");
		}
		
		// On any failure googleAdId and trackOptOut keep their previous values, and both are still
		// put into the request.
		if (info != null)
		{
			loader.googleAdId = info.getId();
			loader.trackOptOut = info.isLimitAdTrackingEnabled();
		}

		loader.requestParams.put("googleAdId", loader.googleAdId);

		// idType is added only when an id was obtained.
		if (!DeviceUtils.isBlank(loader.googleAdId))
			loader.requestParams.put("idType", "2");
		loader.putTrackOptOut();
	}
}
