/*
 * Declares the callbacks that receive a parsed ad response or an error code.
 */
package com.brameno.ad.sdk.remote;

import com.brameno.ad.sdk.media.MediaResponse;
import com.brameno.ad.sdk.util.AdErrorCode;

public interface AdCallback
{

	public void onAdLoaded(final MediaResponse data);

	public void onAdError(AdErrorCode error);

}
